// Stand-in for the AdColony SDK's interstitial (decompiled name k): a filled interstitial request
// for one zone, shown once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class k {
    private final String zoneId;
    private final l listener;
    private boolean shown;

    k(String zoneId, l listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    // The zone id.
    public String u() {
        return zoneId;
    }

    // Shows the ad, reporting onOpened; returns false if it was already shown.
    public boolean J() {
        if (shown) {
            return false;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(this));
        return true;
    }
}
