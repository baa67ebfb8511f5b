// Stand-in for the AdColony SDK's banner listener (decompiled name f): told whether a banner
// request filled.
package com.adcolony.sdk;

public abstract class f {
    public abstract void onRequestFilled(e adView);

    public void onRequestNotFilled(o zone) {
    }
}
