// Stand-in for the AdColony SDK's interstitial listener (decompiled name l).
package com.adcolony.sdk;

public abstract class l {
    public abstract void onRequestFilled(k ad);

    public void onRequestNotFilled(o zone) {
    }

    public void onOpened(k ad) {
    }

    // Never called by the stand-in: its ads do not expire.
    public void onExpiring(k ad) {
    }
}
