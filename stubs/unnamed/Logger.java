// Stand-in for the media library's logger: a tagged log line via android.util.Log.
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
