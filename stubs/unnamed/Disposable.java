// Stand-in for a disposable task: runs its action for the session's current controller unless disposed first.
package unnamed;

public final class Disposable implements Runnable {
    public final int mode;
    private final SessionImpl session;
    private final String command;
    private final ControllerAction action;
    private volatile boolean disposed;

    public Disposable(SessionImpl session, String command, ControllerAction action, int mode) {
        this.session = session;
        this.command = command;
        this.action = action;
        this.mode = mode;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public void run() {
        if (!disposed) {
            action.run(session.currentController, command);
        }
    }
}
