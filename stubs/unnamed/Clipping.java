// Stand-in for the media library's clipping configuration.
package unnamed;

public final class Clipping {
    public final long startPositionMs;
    public final long endPositionMs;

    public Clipping(ClippingBuilder b) {
        startPositionMs = b.startPositionMs;
        endPositionMs = b.endPositionMs;
    }
}
