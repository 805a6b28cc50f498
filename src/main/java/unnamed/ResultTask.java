package unnamed;

import androidx.media3.session.MediaLibraryService;

import io.github.ixsalin.musiccrate.Resumed;

import java.util.concurrent.ExecutionException;

import kotlin.collections.CollectionsKt;

/**
 * Mode 7 (completer, saved): the resume timeout, completing a still open completer with the saved
 * item. Mode 5 (service, options): installs the notification options. Mode 0 (future, holder):
 * sends the future's value to the holder.
 */
public final class ResultTask implements Runnable {
    public final int mode;
    private final Object first;
    private final Object second;

    public ResultTask(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7:
                Completer completer = (Completer) first;
                Resumed.Saved saved = (Resumed.Saved) second;
                if (!completer.isDone()) {
                    completer.set(new MediaItemsResult(CollectionsKt.listOf(saved.item), 0, saved.positionMs));
                }
                break;
            case 5:
                ((MediaLibraryService) first).setNotificationOptions((PlayerOptions) second);
                break;
            default:
                try {
                    ((ResultHolder) second).sendResult(FutureUtils.getDoneValue((ResultFuture) first));
                } catch (ExecutionException e) {
                    ((ResultHolder) second).sendError();
                }
                break;
        }
    }
}
