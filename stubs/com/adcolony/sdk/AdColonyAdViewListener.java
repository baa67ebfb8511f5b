// Stand-in for the AdColony SDK's AdColonyAdViewListener: told whether a banner request filled.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView adView);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
