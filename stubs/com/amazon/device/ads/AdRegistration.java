// Stand-in for the Amazon Mobile Ads SDK's AdRegistration: app key and debug settings, plus the
// test switch that decides whether ad requests fill (there is no ad server, so by default none do).
package com.amazon.device.ads;

public final class AdRegistration {
    static volatile String appKey;
    static volatile boolean fillForTest;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    // Accepted and ignored: the stand-in neither logs nor serves test ads.
    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }
}
