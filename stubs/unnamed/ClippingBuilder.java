// Stand-in for the media library's clipping configuration builder.
package unnamed;

public final class ClippingBuilder {
    public long startPositionMs;
    public long endPositionMs = Long.MIN_VALUE;
}
