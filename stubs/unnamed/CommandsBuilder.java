// Stand-in for the media library's available-commands builder.
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class CommandsBuilder {
    public final CommandsBuilder flags = this;
    private final Set<Integer> commands = new TreeSet<>();

    public void add(int command) {
        commands.add(command);
    }

    public void addAll(int... commands) {
        for (int c : commands) add(c);
    }

    public Set<Integer> build() {
        return Collections.unmodifiableSet(new TreeSet<>(commands));
    }
}
