// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: SDK start-up, plus the
// test switch that decides whether ad requests fill (there is no ad server, so by default none do).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    static volatile boolean fillForTest;

    private AudienceNetworkAds() {
    }

    // Nothing to start: the stand-in talks to no server.
    public static void initialize(Context context) {
    }

    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }
}
