// Stand-in for the activity library's dark-mode detectors of a system bar style.
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public interface NightDetector {
    NightDetector DEFAULT = res -> (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    NightDetector DARK = res -> true;
    NightDetector LIGHT = res -> false;

    boolean isDark(Resources resources);
}
