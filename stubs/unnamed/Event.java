// Stand-in for a queued controller event: only its code.
package unnamed;

public final class Event {
    public final int code;

    public Event(int code) {
        this.code = code;
    }
}
