// Stand-in for Kotlin's use-block close: closes, keeping the first failure.
package unnamed;

import java.io.Closeable;

public final class Closeables {
    public static void closeFinally(Closeable c, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(c, cause);
    }
}
