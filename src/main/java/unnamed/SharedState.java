/*
 * Holds process-wide static state: a lock object, a counter starting at zero and a flag starting
 * false.
 */
package unnamed;

public abstract class SharedState {

    public static final Object lock;
    public static int counter;
    public static boolean flag;

    static {
        lock = new Object();
        SharedState.counter = 0;
        SharedState.flag = false;
    }
}
