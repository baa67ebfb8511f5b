// Stand-in for the AdColony SDK's AdColonyAdView: the view of a filled banner request for one zone.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize size) {
        super(context);
        this.zoneId = zoneId;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.widthDp * density));
        setMinimumHeight(Math.round(size.heightDp * density));
    }

    public String getZoneId() {
        return zoneId;
    }

    // Destroys the ad; the stand-in holds nothing but its child views.
    public void destroy() {
        removeAllViews();
    }
}
