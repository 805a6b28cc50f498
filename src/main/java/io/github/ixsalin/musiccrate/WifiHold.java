package io.github.ixsalin.musiccrate;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * One Wi-Fi lock, not reference counted, held while any reason bit is set: 1 while playing
 * (McPlayer), 2 while the engine asks (McBridge.wifiHold).
 */
public final class WifiHold {
    private static WifiManager.WifiLock lock;
    private static int reasons;

    /** False only without a WifiManager. */
    public static synchronized boolean setHeld(Context ctx, int reason, boolean on) {
        reasons = on ? reasons | reason : reasons & ~reason;
        if (lock == null) {
            WifiManager wm = ctx.getApplicationContext().getSystemService(WifiManager.class);
            if (wm == null) return false;
            lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "music-crate:playing");
            lock.setReferenceCounted(false);
        }
        if (reasons != 0 && !lock.isHeld()) lock.acquire();
        else if (reasons == 0 && lock.isHeld()) lock.release();
        return true;
    }
}
