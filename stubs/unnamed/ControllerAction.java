// Stand-in for a command run on behalf of a controller.
package unnamed;

public interface ControllerAction {
    void run(ControllerInfo controller, String command);
}
