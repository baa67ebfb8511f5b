/*
 * Builds Audience Network banner and interstitial ads for one activity, reading placement ids from
 * string resources. Both creators return null when the id is "none", and both initialize the SDK
 * on first use. When WpUtil.showToasts is set, they use a literal placement id instead of the
 * resource, and the banner is always 50 high. The banner is only created and attached, so the
 * caller must load it; the interstitial starts loading at once.
 */
package com.allero.hymnapps.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.allero.sladlfoi.R;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.download.AppUtils;

public class FacebookAdsManager {

    Activity activity = null;
    boolean initialized = false;
    private static String TAG = "FacebookAdsCls";

    /**
     * Passing true for initialized makes the creators skip the SDK initialize call.
     */
    public FacebookAdsManager(Activity activity, boolean initialized) {
        this.activity = activity;
        this.initialized = initialized;
    }

    /**
     * bannerContainer must be non-null. The view is attached before any ad loads. The container is
     * made visible only when showToasts is set; otherwise its visibility is left to the caller.
     */
    public AdView createBanner(LinearLayout bannerContainer, AdListener listener) {

        String placementId = activity.getString(R.string.FacebookAdsID);
        Log.d(TAG,"Obtained Facebook Placement ID: " + placementId);
        if (placementId.equalsIgnoreCase("none")) {
            Log.d(TAG,"PlacementID for Facebook Ads is NONE, cannot create adview");
            return null;
        }

        if (!initialized) {
           initialize();
        }
        AdView adView;
        if (WpUtil.showToasts) {
            adView = new AdView(activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        } else {
            // Large screens and tablets get the 90-high banner; other devices get the 50-high one.
            if ((AppUtils.isLargeScreen(activity)) || (AppUtils.isTablet(activity))) {
                adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_90);
            } else {
                adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
            }
        }


        bannerContainer.addView(adView);
        Log.d(TAG,"Facebook Adview is added to layout.");
        if (WpUtil.showToasts) {
            bannerContainer.setVisibility(View.VISIBLE);
            Log.d(TAG,"Set Layout visible....");
        }
        Log.d(TAG,"Facebook banner created, but must explicitly be called using loadAd(...)");
        return adView;
    }

    /**
     * With a listener, loading goes through a load config carrying it; otherwise loadAd runs
     * without one. The ad is returned while still loading.
     */
    public InterstitialAd createInterstitial(InterstitialAdListener listener) {

        String placementId = activity.getString(R.string.FacebookInterstitialID);
        Log.d(TAG,"Interstitial - Obtained Facebook Placement ID: " + placementId);
        if (placementId.equalsIgnoreCase("none")) {
            Log.d(TAG,"PlacementID for Facebook Ads is NONE, cannot create Interstitial");
            return null;
        }

        if (!initialized) {
            initialize();
        }
        InterstitialAd interstitialAd;
        if (WpUtil.showToasts)
            interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
        else
            interstitialAd = new InterstitialAd(activity, placementId);

        if (listener != null)
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
        else
            interstitialAd.loadAd();

        return interstitialAd;
    }


    /**
     * Calls the SDK initialize each time it is called, whatever the flag says, and then marks this
     * instance initialized. In showToasts mode it also switches integration errors to callback
     * mode.
     */
    public void initialize() {
        Log.d(TAG,"Calling AudienceNetwork Initialize make sure context is not null");
        AudienceNetworkAds.initialize(activity);
        initialized = true;
        Log.d(TAG,"InitializeFacebookAudience() "  + initialized);

        if (WpUtil.showToasts)
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

    }
}
