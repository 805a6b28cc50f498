/*
 * Logs info lines under the "music-crate" tag, joining the parts with slashes; a call with no
 * parts logs nothing.
 */
package io.github.ixsalin.musiccrate;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {
    public static final class Companion {
        public static void i(final String... parts) {
            if (parts.length == 0) {
                return;
            }
            Log.i("music-crate", TextUtils.join("/", parts));
        }
    }
}
