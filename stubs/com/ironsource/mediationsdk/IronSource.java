// Stand-in for the ironSource SDK's IronSource: the static API for banners and interstitials, plus
// the test switch that decides whether loads fill (there is no ad server, so by default none do).
// Results reach the listeners on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    private static volatile String userId;
    private static volatile String appKey;
    private static volatile InterstitialListener interstitialListener;
    private static volatile boolean interstitialReady;
    private static volatile boolean fillForTest;

    private IronSource() {
    }

    // There is no advertising-id service here, so there is no id: returns null.
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    // Nothing runs in the background, so pause and resume have nothing to do.
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (banner.destroyed || banner.listener == null) {
                return;
            }
            if (fill) {
                banner.listener.onBannerAdLoaded();
            } else {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(
                        "No fill for " + banner.size.getDescription() + " banner of app key " + appKey));
            }
        });
    }

    // A destroyed banner delivers no further callbacks. A null banner is ignored.
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroyed = true;
            banner.removeAllViews();
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    // The ad is ready as soon as a filling load is made; the listener hears of it on the main thread.
    public static void loadInterstitial() {
        final boolean fill = fillForTest;
        final InterstitialListener listener = interstitialListener;
        interstitialReady = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onInterstitialAdReady();
            } else {
                listener.onInterstitialAdLoadFailed(new IronSourceError(
                        "No fill for interstitial of app key " + appKey));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    // Shows the ready ad once; afterwards a new load is needed.
    public static void showInterstitial() {
        interstitialReady = false;
    }

    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }
}
