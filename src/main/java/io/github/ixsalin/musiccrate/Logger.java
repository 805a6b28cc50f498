package io.github.ixsalin.musiccrate;

import android.text.TextUtils;

public final class Logger {
    public static final class Companion {
        public static void i(final String... parts) {
            // Zero parts returns before any joining.
            if (parts.length == 0) {
                return;
            }
            TextUtils.join("/", parts);
        }
    }
}
