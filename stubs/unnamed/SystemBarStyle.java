// Stand-in for the activity library's system bar style: scrims, night mode and its detector.
package unnamed;

import android.content.res.Resources;

public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int nightMode;
    public final NightDetector detector;

    public SystemBarStyle(int lightScrim, int darkScrim, int nightMode, NightDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = nightMode;
        this.detector = detector;
    }

    public int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }

    public boolean isDark(Resources resources) {
        return detector.isDark(resources);
    }
}
