// Stand-in for the media session library's connected-controllers manager: only the members ActionRunnable calls.
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConnectionManager {
    public final SessionStore controllerStore = new SessionStore();
    private final Map<ControllerKey, ControllerInfo> byKey = new HashMap<>();
    private final Map<ControllerInfo, ParamsHolder> allowed = new HashMap<>();

    public synchronized void addController(ControllerKey key, ControllerInfo controller, Set<Integer> commandCodes, Set<String> customCommands) {
        byKey.put(key, controller);
        allowed.put(controller, new ParamsHolder(commandCodes, customCommands));
        controllerStore.controllers.add(controller);
    }

    public synchronized ControllerInfo getController(ControllerKey key) {
        return byKey.get(key);
    }

    public synchronized boolean isCommandAllowed(ControllerInfo controller, int commandCode) {
        ParamsHolder commands = allowed.get(controller);
        return commands != null && commands.commandCodes.contains(commandCode);
    }

    public synchronized boolean isCustomCommandAllowed(ControllerInfo controller, PlaybackCommand command) {
        ParamsHolder commands = allowed.get(controller);
        return commands != null && commands.customCommandNames.contains(command.name);
    }
}
