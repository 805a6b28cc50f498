// Stand-in for a session's store of controllers: a locked list and its snapshot.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionStore {
    public final List<ControllerInfo> controllers = Collections.synchronizedList(new ArrayList<>());

    public ItemList snapshot() {
        synchronized (controllers) {
            return ItemList.copyOf(controllers);
        }
    }
}
