// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd: loads one full-screen ad, reports the
// result on the main thread, and shows it once loaded.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    // Returns true: the request was started.
    public boolean loadAd() {
        final boolean fill = AdRegistration.fillForTest;
        final String key = AdRegistration.appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(this, new AdProperties(AdProperties.AdType.INTERSTITIAL));
            } else {
                listener.onAdFailedToLoad(this, new AdError("No interstitial ad filled for app key " + key));
            }
        });
        return true;
    }

    // Shows a loaded ad once; returns false when nothing is loaded.
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        return true;
    }
}
