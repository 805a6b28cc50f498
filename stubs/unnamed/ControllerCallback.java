// Stand-in for a connected controller's callback: it handles the commands sent to it.
package unnamed;

public interface ControllerCallback {
    void handleCommand(PendingCommand command);
}
