// Stand-in for the Amazon Mobile Ads SDK's AdLayout: a banner view that loads one ad and reports
// the result to its listener on the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    // Returns true: the request was started.
    public boolean loadAd(AdTargetingOptions options) {
        final boolean fill = AdRegistration.fillForTest;
        final String key = AdRegistration.appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded(this, new AdProperties(AdProperties.AdType.BANNER));
            } else {
                listener.onAdFailedToLoad(this, new AdError("No banner ad filled for app key " + key));
            }
        });
        return true;
    }

    // A destroyed layout delivers no further callbacks.
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
