// Stand-in for the futures library's static helpers.
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureUtils {
    public static ResultFuture immediate(Object value) {
        return new ResultFuture(value, null);
    }

    public static ResultFuture failed(Throwable t) {
        return new ResultFuture(null, t);
    }

    /** The value of a future that is already done; throws if it is not. */
    public static Object getDoneValue(Future<?> f) throws ExecutionException {
        Preconditions.checkState(f.isDone());
        try {
            return f.get();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
