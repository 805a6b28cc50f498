// Stand-in for the media session library's MediaLibraryService: hands in-process controllers the
// session (k/o), and shows the media notification while the session's player plays.
package androidx.media3.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.ConnectionRecord;
import unnamed.ControllerInfo;
import unnamed.Metadata;
import unnamed.PlayerOptions;
import unnamed.PlayerState;
import unnamed.SessionPlayer;

public abstract class MediaLibraryService extends Service {
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaLibraryService";
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL = "playback";

    public final Handler S = new Handler(Looper.getMainLooper());
    private PlayerOptions notificationOptions;
    private ConnectionRecord shown;

    public abstract ConnectionRecord k(ControllerInfo controllerInfo);

    public abstract ConnectionRecord o(ControllerInfo controllerInfo);

    public final void setNotificationOptions(PlayerOptions options) {
        notificationOptions = options;
    }

    /** Connects an in-process controller to the session this service gives it. */
    public final class LocalBinder extends Binder {
        public ConnectionRecord connect(ControllerInfo controller) {
            ConnectionRecord session = o(controller);
            if (session == null || !session.connect(controller, null)) return null;
            if (shown != session) {
                shown = session;
                ((SessionPlayer) session.getPlayer()).listeners.add(() -> updateNotification(session));
                updateNotification(session);
            }
            return session;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Cancels the notification whenever the player is not playing and posts a plain one otherwise.
     * The library builds its notification through a notification provider, runs the service in the
     * foreground while playing and keeps a paused session's notification.
     */
    private void updateNotification(ConnectionRecord session) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        PlayerState state = ((SessionPlayer) session.getPlayer()).state;
        boolean playing = state.playWhenReady && (state.playbackState == 2 || state.playbackState == 3)
                && !state.timeline.isEmpty() && notificationOptions != null;
        if (!playing) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Playback", NotificationManager.IMPORTANCE_LOW));
        Metadata metadata = state.timeline.get(state.currentMediaItemIndex).mediaItem.metadata;
        nm.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(notificationOptions.notificationIcon)
                .setContentTitle(metadata.title)
                .setContentText(metadata.artist)
                .setContentIntent(session.sessionActivity)
                .setOngoing(true)
                .build());
    }

    @Override
    public void onDestroy() {
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
