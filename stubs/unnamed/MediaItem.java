// Stand-in for the media library's media item: an id and its metadata.
package unnamed;

public final class MediaItem {
    public final String mediaId;
    public final Clipping clipping;
    public final Object localConfiguration;
    public final Live live;
    public final Metadata metadata;
    public final RequestMetadata requestMetadata;

    public MediaItem(String mediaId, Clipping clipping, Object localConfiguration, Live live, Metadata metadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.clipping = clipping;
        this.localConfiguration = localConfiguration;
        this.live = live;
        this.metadata = metadata;
        this.requestMetadata = requestMetadata;
    }
}
