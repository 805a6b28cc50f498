// Stand-in for the media library's live configuration builder.
package unnamed;

public final class LiveBuilder {
    public long targetOffsetMs = -9223372036854775807L;
}
