// Stand-in for the AdColony SDK's AdColonyInterstitialListener.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial ad) {
    }

    // Never called by the stand-in: its ads do not expire.
    public void onExpiring(AdColonyInterstitial ad) {
    }
}
