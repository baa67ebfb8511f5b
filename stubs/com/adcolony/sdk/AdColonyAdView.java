// Stand-in for the AdColony SDK's AdColonyAdView: the named form of banner view e, which the SDK
// always creates.
package com.adcolony.sdk;

import android.content.Context;

public class AdColonyAdView extends e {
    AdColonyAdView(Context context, String zoneId, d_2 size) {
        super(context, zoneId, size);
    }
}
