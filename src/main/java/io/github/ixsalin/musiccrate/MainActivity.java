/*
 * Activity that wraps super.onCreate with native hooks, holds a media controller to
 * PlaybackService between onStart and onStop, and applies window insets to the content view. It
 * also shows one permission prompt at a time, queueing later ones until the earlier answer
 * arrives.
 */
package io.github.ixsalin.musiccrate;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayDeque;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;

import unnamed.CachingLoader;
import unnamed.InsetsListener;
import unnamed.NightDetector;
import unnamed.ControllerConfig;
import unnamed.ControllerComponent;
import unnamed.Factory;
import unnamed.StartTask;
import unnamed.Strings;
import unnamed.Callback;
import unnamed.SessionResult;
import unnamed.PendingResult;
import unnamed.ViewCompat;
import unnamed.ViewCompatHelper;
import unnamed.EdgeToEdge;
import unnamed.SystemBarStyle;
import unnamed.Notifier;

public final class MainActivity extends TauriActivity {

    public static final int NO_FLAGS = 0;

    public PendingResult controllerFuture;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, new SystemBarStyle(0, 0, NO_FLAGS, NightDetector.DEFAULT), new SystemBarStyle(EdgeToEdge.LIGHT_SCRIM, EdgeToEdge.DARK_SCRIM, NO_FLAGS, NightDetector.DEFAULT));
        McNative mcNative = McNative.INSTANCE;
        // beforeActivity runs ahead of super.onCreate, and activityOpened runs only after the
        // bridge is attached and a notifier is set.
        mcNative.beforeActivity();
        super.onCreate(savedInstanceState);
        McBridge.INSTANCE.attach(this);
        McSession.notifier = new Notifier(0);
        mcNative.activityOpened();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ComponentName componentName = new ComponentName(this, PlaybackService.class);
        ControllerComponent sessionToken = new ControllerComponent(this, componentName);
        Bundle sessionExtras = Bundle.EMPTY;
        ControllerConfig controllerConfig = new ControllerConfig(7);
        // onStart normally runs on the main thread, which has a looper; the main looper is the
        // fallback.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        PendingResult result = new PendingResult(looper);
        Callback bitmapLoader;
        // A bitmap loader is built only when the token's impl asks for one; otherwise null is
        // passed.
        if (sessionToken.impl.needsBitmapLoader()) {
            bitmapLoader = new Callback(7, new CachingLoader(new Factory(this, 1)));
        } else {
            bitmapLoader = null;
        }
        SessionResult controller = new SessionResult(this, sessionToken, sessionExtras, controllerConfig, looper, result, bitmapLoader);
        // The start task runs later from the looper's queue, and the future is kept so that onStop
        // can release it.
        Strings.post(new Handler(looper), new StartTask(result, controller, 0));
        controllerFuture = result;
    }

    @Override
    public final void onStop() {
        McBridge.micStop();
        PendingResult future = this.controllerFuture;
        if (future != null) {
            SessionResult.releaseFuture(future);
        }
        // Nulling the field means a second onStop without an onStart releases nothing.
        this.controllerFuture = null;
        super.onStop();
    }

    @Override
    public final void onWebViewCreate(RustWebView webView) {
        View webContent = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(webContent, new InsetsListener(23));
        // Asks for an insets pass now, so the listener sees the current insets without waiting for
        // a change.
        ViewCompatHelper.requestApplyInsets(webContent);
    }

    /** Permission prompts waiting for their answer, by request code. */
    private final HashMap<Integer, Function1<Boolean, Object>> permissionCallbacks = new HashMap<>();

    /**
     * Request codes start at 1 and rise by one per prompt, so each answer maps back to its
     * callback.
     */
    private int nextPermissionRequest = 1;

    /** Prompts asked while another is showing; the platform shows one at a time. */
    private final ArrayDeque<Runnable> waitingPrompts = new ArrayDeque<>();

    /** Asks for the permissions; the callback learns whether all of them were granted. */
    public final void askPermissions(String[] permissions, Function1<Boolean, Object> callback) {
        int requestCode = nextPermissionRequest++;
        // This is checked before the put, so a non-empty map means a prompt is still unanswered.
        // For example, the first call (code 1) asks at once, while a second call before that
        // answer gets code 2 and waits in the queue.
        boolean showing = !permissionCallbacks.isEmpty();
        permissionCallbacks.put(requestCode, callback);
        if (showing) {
            waitingPrompts.add(() -> requestPermissions(permissions, requestCode));
        } else {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Function1<Boolean, Object> callback = permissionCallbacks.remove(requestCode);
        // An unknown code returns here without starting any queued prompt.
        if (callback == null) {
            return;
        }
        // An empty result array, as after an interrupted request, counts as refused; otherwise
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.invoke(granted);
        // The next waiting prompt starts only after this answer has been delivered.
        Runnable next = waitingPrompts.poll();
        if (next != null) {
            next.run();
        }
    }
}
