// Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads one full-screen ad for a
// placement, reports the result on the main thread, and shows it once loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(buildLoadAdConfig().build());
    }

    public void loadAd(LoadConfig config) {
        final InterstitialAdListener listener = config.listener;
        final boolean fill = AudienceNetworkAds.fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill for placement " + placementId));
            }
        });
    }

    // Shows a loaded ad once; returns false when nothing is loaded.
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        return true;
    }

    // A destroyed ad delivers no further callbacks and shows nothing.
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
