// Stand-in for a command on its way to a controller: the connector that tracks it, its key and extras.
package unnamed;

import android.os.Bundle;

public final class PendingCommand {
    public final ServiceConnector owner;
    public final String key;
    public final Bundle extras;

    public PendingCommand(ServiceConnector owner, String key, Bundle extras) {
        this.owner = owner;
        this.key = key;
        this.extras = extras;
    }
}
