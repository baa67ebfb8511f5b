// Stand-in for the AdColony SDK's AdColonyZone: the named form of zone o, which the SDK always
// hands out.
package com.adcolony.sdk;

public class AdColonyZone extends o {
    AdColonyZone(String zoneId) {
        super(zoneId);
    }

    public String getZoneID() {
        return l();
    }
}
