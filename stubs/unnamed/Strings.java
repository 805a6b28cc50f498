// Stand-in for the media session library's small statics: post-or-run.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class Strings {
    /** Runs at once when already on the handler's thread, else posts. */
    public static void post(Handler h, Runnable r) {
        if (Looper.myLooper() == h.getLooper()) r.run(); else h.post(r);
    }
}
