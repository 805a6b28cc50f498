// Stand-in for the media library's live configuration.
package unnamed;

public final class Live {
    public final long targetOffsetMs;

    public Live(LiveBuilder b) {
        targetOffsetMs = b.targetOffsetMs;
    }
}
