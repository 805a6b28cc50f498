// Stand-in for the media library's media metadata builder.
package unnamed;

import android.net.Uri;

public final class MetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public CharSequence albumTitle;
    public Boolean isBrowsable;
    public Boolean isPlayable;
    public Uri artworkUri;
    public byte[] artworkData;
    public Integer artworkDataType;
    public Long durationMs;

    public void setArtworkData(byte[] data, Integer type) {
        artworkData = data == null ? null : data.clone();
        artworkDataType = type;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }
}
