// Stand-in for the media session library's library-session builder: its fields reach the session.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

public final class LibrarySessionBuilder {
    public final Context context;
    public final PlayerSession player;
    public final SessionCallbacks callbacks;
    public String sessionId = "";
    public PendingIntent sessionActivity;
    public Object settingsA;
    public Object settingsB;
    public Object settingsC;
    public Bundle sessionExtras = Bundle.EMPTY;
    public Bundle libraryExtras = Bundle.EMPTY;
    public BitmapLoader bitmapLoader;
    public boolean allowNotification = true;
    public boolean ignoreFatal;
    public int flags;
    public boolean built;

    public LibrarySessionBuilder(Context context, PlayerSession player, SessionCallbacks callbacks) {
        this.context = context;
        this.player = player;
        this.callbacks = callbacks;
    }
}
