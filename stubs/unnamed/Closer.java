// Stand-in for the IO library's quiet closer: closes, logging instead of throwing.
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class Closer {
    private Closer() {}

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.log("Closer", "close failed", e);
        }
    }
}
