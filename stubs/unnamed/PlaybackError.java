// Stand-in for the media library's playback exception.
package unnamed;

import android.os.Bundle;

public final class PlaybackError extends Exception {
    public final int errorCode;
    public final Bundle extras;
    public final long timestampMs;

    public PlaybackError(String message, Throwable cause, int errorCode, Bundle extras, long timestampMs) {
        super(message, cause);
        this.errorCode = errorCode;
        this.extras = extras;
        this.timestampMs = timestampMs;
    }
}
