package io.github.ixsalin.musiccrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.ItemData;
import unnamed.PlayerState;

/**
 * The app's start under Robolectric, the Android host here (run by `mvn -Pstart test`): does the
 * host's part only, and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the service when the activity's controller binds it.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.get().onBind(new Intent()));

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = activity.get();
        System.out.println("activity: " + main.lifecycleRegistry.state
                + ", controller connected: " + main.controllerFuture.isDone());

        // The page asks the engine to play, through the web view's ipc interface.
        RustWebView webView = (RustWebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ((Ipc) shadowOf(webView).getJavascriptInterface("ipc")).postMessage("play");
        shadowOf(Looper.getMainLooper()).idle();

        PlayerState state = McSession.player.state;
        ItemData item = state.timeline.isEmpty() ? null : state.timeline.get(state.currentMediaItemIndex);
        System.out.println("player: title " + (item == null ? null : item.mediaItem.metadata.title)
                + ", artist " + (item == null ? null : item.mediaItem.metadata.artist)
                + ", play " + state.playWhenReady + ", playback state " + state.playbackState);
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ", icon " + n.getSmallIcon().getResId());
        }

        activity.pause().stop();
        System.out.println("activity: " + main.lifecycleRegistry.state);
        activity.destroy();
        service.destroy();
    }
}
