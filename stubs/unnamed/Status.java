// Stand-in for the media session library's library result: a code and the item or items it carries.
package unnamed;

import android.os.SystemClock;

public final class Status {
    public final int code;
    public final long completionTimeMs;
    public final ConnectionSettings params;
    public final ItemList items;
    public final MediaItem item;
    public final int valueType;

    public Status(int code, long completionTimeMs, ConnectionSettings params, ItemList items, MediaItem item, int valueType) {
        this.code = code;
        this.completionTimeMs = completionTimeMs;
        this.params = params;
        this.items = items;
        this.item = item;
        this.valueType = valueType;
    }

    public static Status of(int code) {
        Preconditions.checkArgument(code != 0);
        return new Status(code, SystemClock.elapsedRealtime(), null, null, null, 4);
    }

    public static Status childrenOf(ItemList items, ConnectionSettings params) {
        for (Object item : items) validate((MediaItem) item);
        return new Status(0, SystemClock.elapsedRealtime(), params, items, null, 3);
    }

    /** A browsable result item needs an id and both its browsable and playable flags. */
    public static void validate(MediaItem item) {
        Preconditions.checkArgument(!item.mediaId.isEmpty());
        Preconditions.checkArgument(item.metadata.isBrowsable != null && item.metadata.isPlayable != null);
    }
}
