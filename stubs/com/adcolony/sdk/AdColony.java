// Stand-in for the AdColony SDK's static entry point: configure, banner and interstitial requests,
// plus the test switch that decides whether requests fill (there is no ad server, so by default
// none do). Results reach the listener on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static volatile Context context;
    private static volatile boolean fillForTest;

    private AdColony() {
    }

    // Configures the SDK for an app and its zones; may be called from any thread.
    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        context = activity;
    }

    // Requests a banner for zoneId. A banner fills only once configure has given the SDK a context.
    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size,
            AdColonyAdOptions options) {
        final Context ctx = context;
        final boolean fill = fillForTest && ctx != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyAdView(ctx, zoneId, size));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    // Requests an interstitial for zoneId.
    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        final boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }
}
