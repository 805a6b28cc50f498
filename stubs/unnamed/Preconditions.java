// Stand-in for the libraries' argument and state checks.
package unnamed;

public final class Preconditions {
    public static void checkArgument(boolean ok) {
        if (!ok) throw new IllegalArgumentException();
    }

    public static void checkState(boolean ok) {
        if (!ok) throw new IllegalStateException();
    }
}
