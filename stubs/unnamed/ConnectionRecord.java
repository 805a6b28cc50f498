// Stand-in for the media session library's library session: holds the player, the callbacks and
// the session activity, is registered by id, and asks the callbacks whether a controller may connect.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class ConnectionRecord {
    public static final Object LOCK = new Object();
    public static final Map<String, ConnectionRecord> registry = new HashMap<>();

    public final ConnectionRecord session = this;
    public final String id;
    public final Context context;
    public final PlayerSession player;
    public final PendingIntent sessionActivity;
    public final SessionCallbacks callbacks;
    public final BitmapLoader bitmapLoader;
    public boolean closed;

    public ConnectionRecord(Context context, String id, PlayerSession player, PendingIntent sessionActivity,
            Object settingsA, Object settingsB, Object settingsC, SessionCallbacks callbacks,
            Bundle sessionExtras, Bundle libraryExtras, BitmapLoader bitmapLoader,
            boolean allowNotification, boolean ignoreFatal, int flags) {
        this.context = context;
        this.id = id;
        this.player = player;
        this.sessionActivity = sessionActivity;
        this.callbacks = callbacks;
        this.bitmapLoader = bitmapLoader;
        // The session reads the player's state once it holds it, which publishes it.
        ((SessionPlayer) player).invalidateState();
        synchronized (LOCK) {
            if (registry.containsKey(id)) throw new IllegalStateException("Session ID must be unique. ID=" + id);
            registry.put(id, this);
        }
    }

    public PlayerSession getPlayer() {
        return player;
    }

    /** Asks the callbacks; a status other than 0 refuses the controller. */
    public boolean connect(ControllerInfo controller, ConnectionSettings hints) {
        if (closed) return false;
        try {
            Status status = (Status) FutureUtils.getDoneValue(callbacks.onConnect(this, controller, hints));
            return status.code == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        closed = true;
    }
}
