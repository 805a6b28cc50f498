// Stand-in for the controller request's listener: drops the controller and its resource if the request failed or the session is released.
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class Transaction implements FutureConsumer {
    public SessionStore store;
    public ControllerInfo controller;
    public SessionImpl session;
    public Releasable resource;

    @Override
    public void accept(ObservableFuture future) {
        try {
            FutureUtils.getDoneValue(future);
            if (!session.isReleased()) {
                return;
            }
        } catch (CancellationException | ExecutionException e) {
            Logger.log("SessionStore", "controller request failed", e);
        }
        store.controllers.remove(controller);
        Closer.closeQuietly(resource);
    }
}
