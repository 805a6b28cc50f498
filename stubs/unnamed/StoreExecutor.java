// Stand-in for the store's executor: runs each task under the store's controller-list lock.
package unnamed;

import java.util.concurrent.Executor;

public final class StoreExecutor implements Executor {
    public final int mode;
    private final SessionStore store;

    public StoreExecutor(int mode, SessionStore store) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (store.controllers) {
            command.run();
        }
    }
}
