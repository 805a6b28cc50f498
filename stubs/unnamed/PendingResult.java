// Stand-in for the media session library's controller future: completes with the controller once
// it has been handed over (StartTask) and its session has accepted it.
package unnamed;

import android.os.Looper;

public final class PendingResult extends Completer {
    public final Looper looper;
    SessionResult controller;
    boolean accepted;

    public PendingResult(Looper looper) {
        this.looper = looper;
    }

    void setController(SessionResult controller) {
        this.controller = controller;
        if (accepted) set(controller);
    }

    void onAccepted() {
        accepted = true;
        if (controller != null) set(controller);
    }
}
