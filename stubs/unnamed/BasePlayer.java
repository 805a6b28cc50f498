// Stand-in for the media library's base player class that McPlayer extends.
package unnamed;

import android.os.Looper;

public abstract class BasePlayer extends SessionPlayer {
    protected BasePlayer(Looper looper) {
        super(looper);
    }
}
