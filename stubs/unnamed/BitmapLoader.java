// Stand-in for the media library's bitmap loader type; nothing here loads a bitmap, as no caller asks.
package unnamed;

public interface BitmapLoader {
}
