// Stand-in for the media library's immutable player state.
package unnamed;

import java.util.List;
import java.util.Set;

public final class PlayerState {
    public final Set<Integer> availableCommands;
    public final List<ItemData> timeline;
    public final int currentMediaItemIndex;
    public final int playbackState;
    public final boolean playWhenReady;
    public final int playWhenReadyChangeReason;
    /** The content position: fixed when the builder had one, else its supplier. */
    public final PositionSupplier position;
    public final boolean hasPositionDiscontinuity;
    public final int positionDiscontinuityReason;
    public final long discontinuityPositionMs;
    public final PlaybackError error;
    public final Availability availability;

    /**
     * Takes the builder's values as given, without the consistency checks the library's state
     * constructor makes.
     */
    public PlayerState(PlayerStateBuilder b) {
        availableCommands = b.availableCommands;
        timeline = b.timeline;
        currentMediaItemIndex = b.currentMediaItemIndex;
        playbackState = b.playbackState;
        playWhenReady = b.playWhenReady;
        playWhenReadyChangeReason = b.playWhenReadyChangeReason;
        position = b.contentPositionMs != null ? new ContentPosition(b.contentPositionMs) : b.positionSupplier;
        hasPositionDiscontinuity = b.hasPositionDiscontinuity;
        positionDiscontinuityReason = b.positionDiscontinuityReason;
        discontinuityPositionMs = b.discontinuityPositionMs;
        error = b.error;
        availability = b.availability;
    }

    /**
     * The discontinuity fields are not copied here, unlike the library, so they fall back to the
     * builder's defaults.
     */
    public PlayerStateBuilder buildUpon() {
        PlayerStateBuilder b = new PlayerStateBuilder();
        b.availableCommands = availableCommands;
        b.timeline = timeline;
        b.currentMediaItemIndex = currentMediaItemIndex;
        b.playbackState = playbackState;
        b.playWhenReady = playWhenReady;
        b.playWhenReadyChangeReason = playWhenReadyChangeReason;
        b.positionSupplier = position;
        b.error = error;
        b.availability = availability;
        return b;
    }
}
