// Stand-in for the media library's fixed position supplier.
package unnamed;

public final class ContentPosition implements PositionSupplier {
    private final long positionMs;

    public ContentPosition(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public long get() {
        return positionMs;
    }
}
