// Stand-in for the media library's media controller: binds the session service, connects to its
// session and completes its future once accepted; release unbinds.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.media3.session.MediaLibraryService;

public final class SessionResult implements ServiceConnection {
    public ControllerCallback controller;
    public final Context context;
    public final PendingResult result;
    public ConnectionRecord session;
    private boolean bound;

    /**
     * The hints, listener, looper and bitmap loader are ignored here, whereas the library's
     * controller sends the hints to the session and calls the listener on that looper.
     */
    public SessionResult(Context context, ControllerComponent token, Bundle connectionHints, ControllerConfig listener,
            Looper looper, PendingResult result, BitmapLoader bitmapLoader) {
        this.context = context;
        this.result = result;
        Intent intent = new Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(token.componentName);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!bound) result.setException(new IllegalStateException("cannot bind " + token.componentName));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ConnectionRecord accepted = binder instanceof MediaLibraryService.LocalBinder
                ? ((MediaLibraryService.LocalBinder) binder).connect(new ControllerInfo(context.getPackageName()))
                : null;
        if (accepted == null) {
            release();
            result.setException(new SecurityException("the session refused the controller"));
            return;
        }
        session = accepted;
        result.onAccepted();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the session is dropped and the binding kept, unlike the library's controller, which
        // releases itself when the service disconnects.
        session = null;
    }

    public void release() {
        session = null;
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    /** Releases a connected controller, or cancels (and releases) one still connecting. */
    public static void releaseFuture(PendingResult future) {
        if (future.cancel(true)) {
            if (future.controller != null) future.controller.release();
            return;
        }
        try {
            ((SessionResult) FutureUtils.getDoneValue(future)).release();
        } catch (Exception refused) {
            // The controller never connected: nothing is bound.
        }
    }
}
