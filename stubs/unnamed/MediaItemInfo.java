// Stand-in for the legacy media description: the item and its loaded artwork.
package unnamed;

import android.graphics.Bitmap;

public final class MediaItemInfo {
    public final MediaItem item;
    public final Bitmap icon;

    public MediaItemInfo(MediaItem item, Bitmap icon) {
        this.item = item;
        this.icon = icon;
    }
}
