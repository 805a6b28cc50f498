// Stand-in for the media library's playlist entry builder.
package unnamed;

public final class ItemDataBuilder {
    public final Object uid;
    public MediaItem mediaItem;
    public long durationUs = -9223372036854775807L;
    public boolean isSeekable;

    public ItemDataBuilder(Object uid) {
        this.uid = uid;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }
}
