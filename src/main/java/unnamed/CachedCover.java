package unnamed;

/** CoverPlaceholder's one cached cover and the key it was drawn for. */
public final class CachedCover {
    public final String key;
    public final byte[] bytes;

    public CachedCover(String key, byte[] bytes) {
        this.key = key;
        this.bytes = bytes;
    }
}
