// Stand-in for the connector's send task: marks the command pending and hands it to the controller.
package unnamed;

import android.os.Bundle;

public final class Task implements Runnable {
    private final ServiceConnector connector;
    private final SessionResult result;
    private final String key;
    private final Bundle extras;

    public Task(ServiceConnector connector, SessionResult result, String key, Bundle extras) {
        this.connector = connector;
        this.result = result;
        this.key = key;
        this.extras = extras;
    }

    @Override
    public void run() {
        connector.setActive(key, true);
        result.controller.handleCommand(new PendingCommand(connector, key, extras));
    }
}
