// Stand-in for the AdColony SDK's banner view (decompiled name e; AdColonyAdView is the same
// thing): the view of a filled banner request for one zone.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    private final String zoneId;

    e(Context context, String zoneId, d_2 size) {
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
    public void h() {
        removeAllViews();
    }
}
