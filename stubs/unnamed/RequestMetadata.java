// Stand-in for the media library's request metadata: only the empty one is used.
package unnamed;

public final class RequestMetadata {
    public static final RequestMetadata EMPTY = new RequestMetadata();
}
