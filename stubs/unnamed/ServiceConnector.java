// Stand-in for the session service's controller connector: only the members ActionRunnable calls.
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ServiceConnector {
    public interface Listener {
        void onConnectionFailed(ConnectionRecord session);
    }

    public final Executor executor;
    public final Listener listener;
    /** Sessions whose pending commands are marked inactive when handed to their controller. */
    public final Set<ConnectionRecord> notified = Collections.synchronizedSet(new HashSet<>());
    /** Keys of the commands still pending. */
    public final Set<String> activeKeys = Collections.synchronizedSet(new HashSet<>());

    public ServiceConnector(Executor executor, Listener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public boolean shouldNotify(ConnectionRecord session) {
        return notified.contains(session);
    }

    public void setActive(String key, boolean active) {
        if (active) {
            activeKeys.add(key);
        } else {
            activeKeys.remove(key);
        }
    }
}
