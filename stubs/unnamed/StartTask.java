// Stand-in for the media library's controller-builder task: hands the controller to its future.
package unnamed;

public final class StartTask implements Runnable {
    private final PendingResult result;
    private final SessionResult controller;
    public final int mode;

    public StartTask(PendingResult result, SessionResult controller, int mode) {
        this.result = result;
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public void run() {
        result.setController(controller);
    }
}
