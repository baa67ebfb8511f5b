package com.allero.hymnapps;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

/**
 * Last step of the banner waterfall: an Amazon failure requests an AdColony banner into the same
 * layout, reaching the activity through the Facebook listener; showAdColonyBanner applies its own
 * license check.
 */
class AmazonBannerListener implements AdListener{
    final FacebookBannerListener facebookListener;

    AmazonBannerListener(FacebookBannerListener listener){
        this.facebookListener = listener;
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError){
        //called when an ad fails to load
        String TAG = "SettingsActivity";
        Log.d(TAG, "Amazon Ads fails to load " + adError.getMessage());
        facebookListener.activity.showAdColonyBanner(facebookListener.layout);
    }
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties)
    {
        //called when an ad loads properly
        String TAG = "SettingsActivity";
        Log.d(TAG, "Amazon Ads loaded properly.");
    }
    public void onAdDismissed(Ad ad)
    {
        //called when an expanded ad is dismissed
        //and the user is returned to the app
        String TAG = "SettingsActivity";
        Log.d(TAG, "Amazon Ad Dismissed");
    }
    public void onAdExpanded(Ad ad)
    {
        //called when an ad has expanded
        String TAG = "SettingsActivity";
        Log.d(TAG, "Amazon Ad Expanded. ");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        String TAG = "SettingsActivity";
        Log.d(TAG, "Amazon Ad Collapsed");
    }
}
