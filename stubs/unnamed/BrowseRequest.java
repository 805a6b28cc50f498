// Stand-in for a pending queue update: the legacy session it targets.
package unnamed;

public final class BrowseRequest {
    public final Object target;

    public BrowseRequest(Object target) {
        this.target = target;
    }
}
