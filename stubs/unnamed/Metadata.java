// Stand-in for the media library's media metadata.
package unnamed;

import android.net.Uri;

public final class Metadata {
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence albumTitle;
    public final Boolean isBrowsable;
    public final Boolean isPlayable;
    public final Uri artworkUri;
    public final byte[] artworkData;
    public final Integer artworkDataType;
    public final Long durationMs;

    public Metadata(MetadataBuilder b) {
        title = b.title;
        artist = b.artist;
        albumTitle = b.albumTitle;
        isBrowsable = b.isBrowsable;
        isPlayable = b.isPlayable;
        artworkUri = b.artworkUri;
        artworkData = b.artworkData;
        artworkDataType = b.artworkDataType;
        durationMs = b.durationMs;
    }
}
