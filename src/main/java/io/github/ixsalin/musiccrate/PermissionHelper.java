/*
 * Answers two permission questions: whether the app's manifest requests a permission, and whether
 * every listed permission is granted at run time.
 */
package io.github.ixsalin.musiccrate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;

import unnamed.PermissionCheck;
import unnamed.PackageFlags;

public final class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        String[] requestedPermissions;
        try {
            // From API 33 the flags-taking overload is used; any lookup failure leaves the list
            // null.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33 ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageFlags.infoFlags()) : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo != null ? packageInfo.requestedPermissions : null;
        } catch (Exception e) {
            requestedPermissions = null;
        }
        // Only the manifest's requested list is searched, so true means declared, not granted. A
        // null or empty list gives false.
        if (requestedPermissions != null && requestedPermissions.length != 0) {
            // Copying and wrapping the array leave its contents unchanged, and contains compares
            // by string equality.
            List manifestList = ArraysKt.asList(Arrays.copyOf(requestedPermissions, requestedPermissions.length));
            if (new ArrayList<>(manifestList).contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array returns true. The loop stops at the first permission that is not granted.
     */
    public static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (PermissionCheck.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
