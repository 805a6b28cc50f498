// Stand-in for the media library's merged small wrappers (a bitmap loader wrapper among them).
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class Callback implements BitmapLoader, FutureConsumer {
    public final int mode;
    public final Object first;
    public final Object second;

    public Callback(int mode, Object first) {
        this(mode, first, null);
    }

    public Callback(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    /** Mode 26 (reference, promise): keeps the finished future's value and completes the promise. */
    @Override
    public void accept(ObservableFuture future) {
        try {
            Object value = FutureUtils.getDoneValue(future);
            ((AtomicReference<Object>) first).set(value);
            ((Promise) second).set(value);
        } catch (Exception e) {
            ((Promise) second).setException(e);
        }
    }
}
