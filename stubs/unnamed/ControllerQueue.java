// Stand-in for a controller handler that queues events under its lock.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ControllerQueue implements ControllerSource {
    public final Object lock = new Object();
    public final List<Event> events = new ArrayList<>();
}
