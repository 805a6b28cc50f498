// Stand-in for the remote user key a connected controller is looked up by (identity key).
package unnamed;

public final class ControllerKey {
}
