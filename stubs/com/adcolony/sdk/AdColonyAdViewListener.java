// Stand-in for the AdColony SDK's AdColonyAdViewListener: banner listener f with the named view
// and zone types; the SDK only ever passes AdColonyAdView and AdColonyZone instances.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener extends f {
    public abstract void onRequestFilled(AdColonyAdView adView);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    @Override
    public final void onRequestFilled(e adView) {
        onRequestFilled((AdColonyAdView) adView);
    }

    @Override
    public final void onRequestNotFilled(o zone) {
        onRequestNotFilled((AdColonyZone) zone);
    }
}
