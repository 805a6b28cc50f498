// Stand-in for the core library's permission check.
package unnamed;

import android.content.Context;
import android.os.Process;

public final class PermissionCheck {
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
