// Stand-in for a session callback call dispatched on the session's behalf.
package unnamed;

import java.util.List;

public interface Dispatcher {
    void dispatch(ConnectionRecord session, ControllerInfo controller, List<?> controllers);
}
