// Stand-in for the media library's player state builder.
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class PlayerStateBuilder {
    public Set<Integer> availableCommands = Collections.emptySet();
    public List<ItemData> timeline = Collections.emptyList();
    public int currentMediaItemIndex;
    public int playbackState = 1;
    public boolean playWhenReady;
    public int playWhenReadyChangeReason;
    public Long contentPositionMs;
    public PositionSupplier positionSupplier = new ContentPosition(0);
    public boolean hasPositionDiscontinuity;
    public int positionDiscontinuityReason;
    public long discontinuityPositionMs;
    public PlaybackError error;
    public Availability availability;

    /**
     * Stores the list as given, unlike the library, which rejects duplicate item uids.
     */
    public void setPlaylist(List<ItemData> items) {
        timeline = items;
    }
}
