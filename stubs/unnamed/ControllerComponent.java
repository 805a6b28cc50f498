// Stand-in for the media library's session token: the service a controller connects to.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.media3.session.MediaLibraryService;

public final class ControllerComponent {
    public final ControllerComponent impl = this;
    public final Context context;
    public final ComponentName componentName;

    public ControllerComponent(Context context, ComponentName componentName) {
        this.context = context;
        this.componentName = componentName;
    }

    /** A service that does not declare the media library action is a legacy browser service. */
    public boolean needsBitmapLoader() {
        Intent intent = new Intent(MediaLibraryService.SERVICE_INTERFACE).setPackage(componentName.getPackageName());
        for (ResolveInfo r : context.getPackageManager().queryIntentServices(intent, 0)) {
            if (r.serviceInfo.name.equals(componentName.getClassName())) return false;
        }
        return true;
    }
}
