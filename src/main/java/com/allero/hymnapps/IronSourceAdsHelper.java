/*
 * Wraps the static ironSource SDK for one activity; the constructor initialises the SDK with the
 * app key, and callers then load banners and interstitials through it. A banner is created into a
 * caller-supplied LinearLayout, given the stored listener or a default one that logs and reveals
 * the container, and then loaded. Interstitials are loaded first and shown later by
 * showInterstitial, which does nothing when the licensed flag is set or no ad is ready. The host
 * forwards its onPause and onResume here through pause and resume.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;


public class IronSourceAdsHelper {
    private Activity activity = null;
    private String appKey = null;
    private boolean licensed = false;

    /**
     * Holds the banner from the latest loadBanner call; destroyBanner acts on this reference.
     */
    IronSourceBannerLayout bannerLayout = null;
    LinearLayout bannerContainer = null;

    /**
     * Applied to each banner when set; when null, loadBanner builds a default listener bound to
     * that call's container.
     */
    private BannerListener bannerListener;



    public IronSourceAdsHelper(Activity activity, String appKey){
        this.appKey = appKey;
        this.activity = activity;
        attach(activity);
        // The SDK is initialised here, so every load call made through this helper comes after
        // init.
        this.initSdk();

        Log.d("IronSourceAdsHelper", "IronSourceAdsHelper() Remember to setup the Listeners");
    }


    private void initSdk()
    {
        // The advertising id is set as the user id before init, so the SDK starts with it.
        IronSource.setUserId(IronSource.getAdvertiserId(this.activity));
        IronSource.init(this.activity, this.appKey);
    }


    // Pause the ironSource on the parent's onPause
    public void pause(Activity a){
        IronSource.onPause(a);
    }

    // Resume the ironSource's on the parent's onResume
    public void resume(Activity a){
        IronSource.onResume(a);
    }

    public void loadBanner(LinearLayout containerLayout, ISBannerSize size){
        // A null size falls back to SMART, so callers can pass null to get the default.
        if(size == null) size = ISBannerSize.SMART;
        Log.d("IronSourceAdsHelper", "createAndloadBanner() with banner size: " + size.getDescription());

        bannerLayout = IronSource.createBanner(this.activity, size);
        // The view is added to the container before the listener is set and the load starts, so it
        // is in place when the ad arrives.
        containerLayout.addView(bannerLayout);


        if(bannerLayout != null) {
            BannerListener listener = bannerListener;
            if (listener == null) {
                // The container is copied to a final local so the anonymous listener can reveal it
                // when the ad loads.
                final LinearLayout container = containerLayout;
                listener = new BannerListener() {

                    @Override
                    public void onBannerAdLoaded() {
                        Log.d("IronSourceAdsHelper", "onBannerAdLoaded ironSource");
                        // The licensed field is read when the callback fires, so a
                        // setLicensed(true) made after loadBanner still stops the container from
                        // being made visible.
                        if(licensed == false) container.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onBannerAdLoadFailed(IronSourceError error) {
                        // A failed load leaves the container's visibility as it was and makes no
                        // further request.
                        Log.d("IronSourceAdsHelper", "onBannerAdLoadFailed ironSource " + error);

                    }
                    @Override
                    public void onBannerAdClicked() {
                        Log.d("IronSourceAdsHelper", "onBannerAdClicked ironSource");
                    }
                    @Override
                    public void onBannerAdScreenPresented() { Log.d("IronSourceAdsHelper", "onBannerAdScreenPresented ironSource"); }
                    @Override
                    public void onBannerAdScreenDismissed() { Log.d("IronSourceAdsHelper", "onBannerAdScreenDismissed ironSource"); }
                    @Override
                    public void onBannerAdLeftApplication() { Log.d("IronSourceAdsHelper", "onBannerAdLeftApplication ironSource"); }
                };
            }
            bannerLayout.setBannerListener(listener);

            // The load is asynchronous, and its result arrives through the listener set just
            // above.
            IronSource.loadBanner(bannerLayout);
            Log.d("IronSourceAdsHelper", "IronSource.loadBanner() called");
        }
    }

    // Destroys the banner and detaches it from its container
    public void destroyBanner(){
        Log.d("IronSourceAdsHelper", "destroyAndDetachBanner() Destroying ironSource Banner");
        IronSource.destroyBanner(bannerLayout);
        if(bannerContainer != null) {
            bannerContainer.removeView(bannerLayout);
        }
    }

    public void attach(Activity a){

    }


    //************** Interstitial section
    public void loadInterstitial(InterstitialListener listener){
        // A null listener keeps whatever listener the SDK already holds. The listener is set on
        // the static SDK, not on this helper.
        if(listener != null) this.setInterstitialListener(listener);
        IronSource.loadInterstitial();
    }

    public void setInterstitialListener(InterstitialListener iListener){
        IronSource.setInterstitialListener(iListener);
    }

    public void setLicensed(boolean newVal){
        this.licensed = newVal;
    }

    public void showInterstitial(){
        // The licence check comes first, so a licensed user never triggers a show even when an ad
        // is ready.
        if(this.licensed){
            Log.d("IronSourceAdsHelper", "showInterstitial() isLicensed is True, Exiting without showing Ads");
            return;
        }
        // When no ad is ready nothing is shown and nothing is retried, so the caller must load and
        // ask again.
        if(IronSource.isInterstitialReady()) {
            Log.d("IronSourceAdsHelper", "IronSource.isInterstitialReady True, showing");
            IronSource.showInterstitial();
        }
    }

}  // End of class
