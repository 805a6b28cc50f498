package unnamed;

import io.github.ixsalin.musiccrate.McBridge;

import org.json.JSONObject;

/** Runs on every engine state: the first play may ask for the notification permission. */
public final class Notifier {
    public final int mode;

    public Notifier(int mode) {
        this.mode = mode;
    }

    public void update(JSONObject state) {
        McBridge.INSTANCE.askNotificationsOnFirstPlay(state);
    }
}
