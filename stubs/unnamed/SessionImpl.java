// Stand-in for the media session library's session implementation: only the members ActionRunnable calls.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionImpl {
    public static final AtomicInteger SCALE = new AtomicInteger(1);

    public static final class Connections {
        public final SessionStore controllerList = new SessionStore();
    }

    public final ConnectionRecord dispatchTarget;
    public final SessionCallbacks callbacks;
    public final Bundle extrasContext = new Bundle();
    public final ConnectionManager activeConnections = new ConnectionManager();
    public final Connections knownConnections = new Connections();
    public final List<PlaybackCommand> commands = Collections.synchronizedList(new ArrayList<>());
    public final List<ControllerInfo> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> failedCommands = Collections.synchronizedList(new ArrayList<>());
    private final Map<ControllerInfo, ControllerCallback> controllerCallbacks = new HashMap<>();
    public boolean redirectEnabled;
    public volatile boolean released;
    public volatile ControllerInfo currentController;

    public SessionImpl(ConnectionRecord dispatchTarget, SessionCallbacks callbacks) {
        this.dispatchTarget = dispatchTarget;
        this.callbacks = callbacks;
    }

    public boolean isReleased() {
        return released;
    }

    public void prepareCall(ControllerInfo controller) {
        currentController = controller;
    }

    public void prepareDispatch() {
        if (released) {
            throw new IllegalStateException("session is released");
        }
    }

    public void dispatchCommand(ControllerInfo controller, String name, Bundle extras) {
        commands.add(new PlaybackCommand(name, extras));
    }

    public void dispatchRequest(ControllerInfo controller) {
        requests.add(controller);
    }

    public void onCommandFailed(ControllerInfo controller, String command) {
        failedCommands.add(command);
    }

    /** A controller that can take callbacks is where redirected commands go. */
    public static boolean isRedirectTarget(ControllerInfo controller) {
        return controller.handler != null;
    }

    public boolean shouldRedirect(ControllerInfo controller) {
        return !isRedirectTarget(controller);
    }

    /** Runs the task with the given controller as the current one, then restores the previous. */
    public void runForController(ControllerInfo controller, Runnable task) {
        ControllerInfo previous = currentController;
        currentController = controller;
        try {
            task.run();
        } finally {
            currentController = previous;
        }
    }

    /** Registers the controller's callback; returns the one it replaced, or null. */
    public Object handleCall(ControllerInfo controller, ControllerCallback callback) {
        if (released) {
            throw new IllegalStateException("session is released");
        }
        synchronized (controllerCallbacks) {
            return controllerCallbacks.put(controller, callback);
        }
    }

    /** A future of the controller's registered callback; fails if it has none. */
    public ObservableFuture requestController(ControllerInfo controller) {
        CompleterHandle handle = new CompleterHandle();
        ControllerCallback callback;
        synchronized (controllerCallbacks) {
            callback = controllerCallbacks.get(controller);
        }
        if (callback == null) {
            handle.setException(new IllegalStateException("controller not connected"));
        } else {
            handle.set(callback);
        }
        return handle;
    }

    /** The completer's value if it finished normally, otherwise null. */
    public static Object getResultOrNull(Completer completer) {
        if (!completer.isDone()) {
            return null;
        }
        try {
            return completer.get();
        } catch (CancellationException | ExecutionException | InterruptedException e) {
            return null;
        }
    }
}
