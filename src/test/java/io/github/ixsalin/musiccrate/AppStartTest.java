package io.github.ixsalin.musiccrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.EdgeToEdge;

/** The app starts and stops as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startConnectsControllerAndStopReleasesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        ComponentName name = new ComponentName(app, PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent()));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(EdgeToEdge.LIGHT_SCRIM, activity.getWindow().getNavigationBarColor());
        assertNotNull(McSession.notifier);
        assertTrue(McNative.INSTANCE.engineReady());
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof RustWebView);
        assertTrue(McBridge.haptic("confirm"));

        View content = activity.findViewById(android.R.id.content);
        content.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 48, 0, 96)).build());
        assertEquals(48, content.getPaddingTop());
        assertEquals(96, content.getPaddingBottom());

        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.controllerFuture.isDone());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        controller.stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        controller.destroy();
        service.destroy();
    }
}
