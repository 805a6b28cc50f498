// Stand-in for the media library's simple base player: keeps the published state, which
// invalidateState() takes from the state the subclass computes (targetState), and tells listeners.
package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class SessionPlayer implements PlayerSession {
    public PlayerState state = new PlayerState(new PlayerStateBuilder());
    public PlayerState targetState;
    public final List<ListenableFuture> pendingCommands = new ArrayList<>();
    public final List<Runnable> listeners = new ArrayList<>();
    public boolean closed;
    public final Clock clock;
    public final Clock clockRef;

    protected SessionPlayer(Looper looper) {
        clock = new Clock(looper);
        clockRef = clock;
    }

    /** Publishes the state the player computes. */
    public final void invalidateState() {
        if (!closed && pendingCommands.isEmpty()) setStateInternal(targetState, false, false);
    }

    public final void setStateInternal(PlayerState newState, boolean positionDiscontinuity, boolean mediaItemTransition) {
        state = newState;
        for (Runnable listener : new ArrayList<>(listeners)) listener.run();
    }

    public final boolean isCommandAvailable(int command) {
        return state.availableCommands.contains(command);
    }

    /** Stops telling listeners; nothing is published to them after this. */
    public final void stopPlayback() {
        listeners.clear();
    }

    public final boolean shouldKeepAlive() {
        return state.playWhenReady;
    }

    public final int playbackStatus() {
        return state.playbackState;
    }

    /** The content position to keep when the state is frozen, never before the start. */
    public static long computeStartPlaybackPosition(long positionMs, PlayerState state, Clock clock) {
        return Math.max(0L, positionMs);
    }
}
