// Stand-in for the media library's data-source bitmap loader and its scaled wrapper.
package unnamed;

public final class Factory implements BitmapLoader {
    public final Object source;
    public int scale;

    public Factory(Object source, int scale) {
        this.source = source;
        this.scale = scale;
    }
}
