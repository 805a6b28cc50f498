// Stand-in for a controller's callback handler type (ControllerInfo.handler).
package unnamed;

public interface ControllerSource {
}
