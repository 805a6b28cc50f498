// Stand-in for the media session library's custom session command: a name and its extras.
package unnamed;

import android.os.Bundle;

public final class PlaybackCommand {
    public final String name;
    public final Bundle extras;

    public PlaybackCommand(String name, Bundle extras) {
        this.name = name;
        this.extras = extras;
    }
}
