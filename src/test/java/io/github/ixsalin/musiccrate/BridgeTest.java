package io.github.ixsalin.musiccrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.MediaDescriptionHelper;

/** The page's messages, the native bridge, the manifest check, helpers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @After
    public void resetHooks() {
        McNative.INSTANCE.setSink(null);
        McNative.INSTANCE.setEngineForTest(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageMessageReachesEngineAndNullIsDropped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        RustWebView webView = (RustWebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");
        ipc.postMessage("play");
        idle();
        assertTrue(McSession.pendingState.optBoolean("play"));
        McSession.pendingState = null;
        ipc.postMessage(null);
        idle();
        assertNull(McSession.pendingState);
        ipc.postMessage("pause");
        idle();
        assertFalse(McSession.pendingState.optBoolean("play"));
        controller.destroy();
    }

    @Test
    public void commandsReachEngineOrSink() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(McNative.INSTANCE.startHeadless(app));
        assertTrue(McNative.INSTANCE.engineReady());
        assertTrue(McNative.INSTANCE.send("play", 0.0));
        assertFalse(McNative.INSTANCE.send("no_such_command", 0.0));
        idle();
        assertTrue(McSession.pendingState.optBoolean("active"));
        assertTrue(McSession.pendingState.optBoolean("play"));

        List<String> seen = new ArrayList<>();
        McNative.INSTANCE.setSink((name, value) -> seen.add(name + "=" + value) && false);
        assertFalse(McNative.INSTANCE.send("stop", 1.5));
        assertEquals(List.of("stop=1.5"), seen);
        McNative.INSTANCE.setEngineForTest(() -> false);
        assertFalse(McNative.INSTANCE.startHeadless(app));
    }

    @Test
    public void manifestPermissionCheck() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PermissionHelper.hasPermission(app, Manifest.permission.RECORD_AUDIO));
        assertFalse(PermissionHelper.hasPermission(app, Manifest.permission.CAMERA));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        List<String> checked = new ArrayList<>();
        ContextWrapper counting = new ContextWrapper(app) {
            @Override
            public int checkPermission(String permission, int pid, int uid) {
                checked.add(permission);
                return super.checkPermission(permission, pid, uid);
            }
        };
        assertTrue(PermissionHelper.allGranted(counting, new String[0]));
        assertTrue(PermissionHelper.allGranted(counting, new String[] {Manifest.permission.RECORD_AUDIO}));
        checked.clear();
        assertFalse(PermissionHelper.allGranted(counting, new String[] {
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO}));
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), checked);
    }

    @Test
    public void smallHelpers() {
        ShadowLog.clear();
        Logger.Companion.i("resume", "kept");
        Logger.Companion.i();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("music-crate");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("resume/kept", logs.get(0).msg);

        MediaDescription.Builder builder = new MediaDescription.Builder().setMediaId("q1/2");
        MediaDescriptionHelper.setMediaUri(builder, Uri.parse("file:///music/a.flac"));
        assertEquals(Uri.parse("file:///music/a.flac"), MediaDescriptionHelper.getMediaUri(builder.build()));
    }
}
