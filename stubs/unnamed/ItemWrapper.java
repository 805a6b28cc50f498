// Stand-in for the legacy session's queue item: a description and its queue id.
package unnamed;

public final class ItemWrapper {
    public final Object platformItem;
    public final MediaItemInfo info;
    public final long id;

    public ItemWrapper(Object platformItem, MediaItemInfo info, long id) {
        this.platformItem = platformItem;
        this.info = info;
        this.id = id;
    }
}
