// Stand-in for the media library's caching bitmap loader wrapper.
package unnamed;

public final class CachingLoader implements BitmapLoader {
    public final BitmapLoader inner;

    public CachingLoader(BitmapLoader inner) {
        this.inner = inner;
    }
}
