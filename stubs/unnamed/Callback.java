// Stand-in for the media library's merged small wrappers (a bitmap loader wrapper among them).
package unnamed;

public final class Callback implements BitmapLoader {
    public final int mode;
    public final Object first;
    public final Object second;

    public Callback(int mode, Object first) {
        this(mode, first, null);
    }

    public Callback(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
