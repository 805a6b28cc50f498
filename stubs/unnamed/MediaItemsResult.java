// Stand-in for the media session library's items-with-start-position result.
package unnamed;

import java.util.List;

public final class MediaItemsResult {
    public final List<MediaItem> items;
    public final int startIndex;
    public final long startPositionMs;

    public MediaItemsResult(List<MediaItem> items, int startIndex, long startPositionMs) {
        this.items = items;
        this.startIndex = startIndex;
        this.startPositionMs = startPositionMs;
    }
}
