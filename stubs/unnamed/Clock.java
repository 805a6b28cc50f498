// Stand-in for the media library's player clock and application handler.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class Clock {
    public final Handler handler;

    public Clock(Looper looper) {
        handler = new Handler(looper);
    }

    /** Drops everything still posted to the player's thread. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
