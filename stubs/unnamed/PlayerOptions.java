// Stand-in for the media session library's notification provider: the small icon it shows.
package unnamed;

import android.content.Context;

public final class PlayerOptions {
    public final Context context;
    public int notificationIcon;

    public PlayerOptions(PlayerBuilder builder) {
        this.context = builder.context;
    }
}
