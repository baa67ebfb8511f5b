// Stand-in for the AdColony SDK's zone (decompiled name o; AdColonyZone is the same thing): the
// zone a request was made for.
package com.adcolony.sdk;

public class o {
    private final String zoneId;

    o(String zoneId) {
        this.zoneId = zoneId;
    }

    public String l() {
        return zoneId;
    }
}
