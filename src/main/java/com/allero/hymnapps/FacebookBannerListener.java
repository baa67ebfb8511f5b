/*
 * Handles the Facebook banner callbacks for SettingsActivity and starts the banner fallback chain.
 * A load error reveals the container and hands it to the Amazon banner. That banner's
 * AmazonBannerListener reads the activity and layout fields to fall back to AdColony, so the
 * activity passed in must not be null.
 */
package com.allero.hymnapps;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.allero.hymnapps.ads.WpUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class FacebookBannerListener implements AdListener {
    final SettingsActivity activity;
    final LinearLayout layout;

    FacebookBannerListener(SettingsActivity activity, LinearLayout layout){
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        final String TAG = "SettingsActivity";
        Log.d(TAG, "Facebook Ads error: " +  adError.getErrorMessage());

        // The container is shown before the fallback so the Amazon banner placed in it can be
        // seen. The returned layout is stored on the activity so its onDestroy can destroy it.
        layout.setVisibility(View.VISIBLE);

        //amazon support
        activity.adLayout = WpUtil.loadAmazonAds(layout, activity.activity, new AmazonBannerListener(this));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        final String TAG = "SettingsActivity";
        Log.d(TAG, "Facebook Ads loaded ");

        if(activity.licensed == false || WpUtil.isPro == false){
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        final String TAG = "SettingsActivity";
        Log.d(TAG, "Remember if you are the Dev, Do NOT Click on Ads");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }


}   // end facebook
