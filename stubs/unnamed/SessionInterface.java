// Stand-in for the legacy media session: its delegate holds the queue it was last given.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SessionInterface {
    public static final class Delegate {
        public final List<Object> items = new ArrayList<>();

        public synchronized void setItems(List<?> newItems) {
            items.clear();
            items.addAll(newItems);
        }
    }

    public final Delegate delegate = new Delegate();
}
