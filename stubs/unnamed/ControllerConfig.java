// Stand-in for the media library's default controller listener.
package unnamed;

public final class ControllerConfig {
    public final int mode;

    public ControllerConfig(int mode) {
        this.mode = mode;
    }
}
