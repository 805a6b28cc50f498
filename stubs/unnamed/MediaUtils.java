// Stand-in for the media session library's conversion helpers: only the members ActionRunnable calls.
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class MediaUtils {
    private MediaUtils() {}

    public static MediaItemInfo toItemInfo(MediaItem item, Bitmap bitmap) {
        return new MediaItemInfo(item, bitmap);
    }

    public static MediaItemInfo convertItem(MediaItem item, Bitmap bitmap) {
        return toItemInfo(item, bitmap);
    }

    /** The extras laid over the session's defaults; null stays null. */
    public static Bundle convertExtras(Bundle defaults, Bundle extras) {
        if (extras == null) {
            return null;
        }
        Bundle merged = new Bundle(defaults);
        merged.putAll(extras);
        return merged;
    }
}
