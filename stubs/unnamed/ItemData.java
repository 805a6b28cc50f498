// Stand-in for the media library's playlist entry.
package unnamed;

public final class ItemData {
    public final Object uid;
    public final MediaItem mediaItem;
    public final long durationUs;
    public final boolean isSeekable;

    public ItemData(ItemDataBuilder b) {
        uid = b.uid;
        mediaItem = b.mediaItem;
        durationUs = b.durationUs;
        isSeekable = b.isSeekable;
    }
}
