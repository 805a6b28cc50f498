package unnamed;

import io.github.ixsalin.musiccrate.McNative;
import io.github.ixsalin.musiccrate.Resumed;

import kotlin.collections.CollectionsKt;

/** A playback resumption waiting for the engine: once active, play and hand over the saved item. */
public final class PendingResume implements PendingCall {
    public final int mode;
    private final Completer completer;
    private final Resumed.Saved saved;

    public PendingResume(int mode, Completer completer, Resumed.Saved saved) {
        this.mode = mode;
        this.completer = completer;
        this.saved = saved;
    }

    @Override
    public void call() {
        McNative.INSTANCE.send("play", 0.0);
        if (!completer.isDone()) {
            completer.set(new MediaItemsResult(CollectionsKt.listOf(saved.item), 0, saved.positionMs));
        }
    }
}
