// Stand-in for a connected controller's allowed commands: command codes and custom command names.
package unnamed;

import java.util.Set;

public final class ParamsHolder {
    public final Set<Integer> commandCodes;
    public final Set<String> customCommandNames;

    public ParamsHolder(Set<Integer> commandCodes, Set<String> customCommandNames) {
        this.commandCodes = commandCodes;
        this.customCommandNames = customCommandNames;
    }
}
