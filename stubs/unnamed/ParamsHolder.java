// Stand-in for a connected controller's allowed commands: command codes and custom command names.
package unnamed;

import java.util.Set;

public final class ParamsHolder {
    public final Set<Integer> primaryArgument;
    public final Set<String> secondaryArgument;

    public ParamsHolder(Set<Integer> primaryArgument, Set<String> secondaryArgument) {
        this.primaryArgument = primaryArgument;
        this.secondaryArgument = secondaryArgument;
    }
}
