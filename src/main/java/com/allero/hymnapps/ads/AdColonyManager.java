/*
 * Configures the AdColony SDK and requests banner and interstitial ads for one activity. The
 * static configure methods choose an app id and zone ids from string resources, taking the Amz
 * variants only when useAmazon is set and the resource is not "none". The remote-config flag
 * "UseAdColony" can stop them early. An instance holds the activity, an optional banner container
 * and a licensed flag. requestBanner runs configure until it has succeeded once, and its default
 * listener puts the filled view into the container unless licensed. requestInterstitial checks
 * licensed and two remote flags, and its listener shows only the first filled ad. setUseAmazon
 * must be called before the configure methods for the Amz ids to be used.
 */
package com.allero.hymnapps.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.download.AppUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.allero.sladlfoi.R;

public class AdColonyManager {
    /**
     * Set true only by configure after AdColony.configure returns, never by configureZonesAsync.
     * While it is false, every requestBanner call runs configure again, including after an early
     * return for a "none" id.
     */
    static boolean isConfigured = false;

    Activity activity = null;
    LinearLayout bannerContainer = null;
    private boolean licensed = false;
    AdColonyAdView bannerView = null;
    AdColonyInterstitial interstitialAd = null;
    private static String TAG = "AdColonyUtil";

    public AdColonyManager(Context context) {
        activity = (Activity) context;
    }

    /**
     * A null WpUtil.remoteConfig lets configuration go ahead, and an exception while reading it is
     * only logged. It returns without setting isConfigured when the app id or banner zone is
     * "none"; the interstitial zone is passed through unchecked. The options object is created
     * fresh, and its consent string is read only for the log.
     */
    public static void configure(final Activity activity) {
        try {
            if (WpUtil.remoteConfig != null) {
                if (!WpUtil.remoteConfig.getBoolean("UseAdColony")) {
                    Log.d(TAG, "AdColony is disabled per remote config.");
                    return;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Calling WpUtil.mFirebaseRemoteConfig() failed " + e.toString());
        }

        String appId;

        appId = activity.getString(R.string.AdColonyAmzAppId);
        // Falls back to AdColonyAppID when useAmazon is false, or when the Amz resource is "none".
        // For example, with useAmazon true and the Amz id "none", the plain id is used.
        if (!useAmazon || appId.equalsIgnoreCase("none")) {
            appId = activity.getString(R.string.AdColonyAppID);
        }

        String bannerZone;
        String interstitialZone;
        bannerZone = getBannerZoneId(activity);
        interstitialZone = getInterstitialZoneId(activity);

        if (appId.equalsIgnoreCase("none")) {
            Log.d(TAG, "AdColony AppID Not found, cannot configure AdColony.");
            return;
        }


        if (bannerZone.equalsIgnoreCase("none")) {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return;
        }

        Log.d(TAG, "Configure() AppId: " + appId);
        AdColonyAppOptions adOptions = new AdColonyAppOptions();
        String str = adOptions.getGDPRConsentString();
        Log.d(TAG, "GDPR Consent str: " + str);

        AdColony.configure(activity, adOptions, appId, bannerZone, interstitialZone);
        Log.d(TAG, " Configure Banner Section completed " + appId + " " + bannerZone);
        isConfigured = true;
    }


    /**
     * Differs from configure in four ways: there is no try/catch around the remote-config read, an
     * app id of "none" is not checked, GDPR is marked required with consent string "1", and
     * AdColony.configure runs on a new background thread. The method returns before that thread
     * finishes, and it never sets isConfigured, so a later requestBanner still configures
     * synchronously. Failures inside the thread are only logged.
     */
    public static void configureZonesAsync(final Activity activity) {
        if (WpUtil.remoteConfig != null) {
            if (!WpUtil.remoteConfig.getBoolean("UseAdColony")) {
                Log.d(TAG, "AdColony is disabled per remote config.");
                return;
            }
        }

        String bannerZone;
        String interstitialZone;
        bannerZone = getBannerZoneId(activity);

        if (bannerZone.equalsIgnoreCase("none")) {
            Log.d(TAG, "Zone ID is none, cannot configure AdColony Interstitial");
            return;
        }

        String appId;

        appId = activity.getString(R.string.AdColonyAmzAppId);
        if (!useAmazon || appId.equalsIgnoreCase("none")) {
            appId = activity.getString(R.string.AdColonyAppID);
        }
        interstitialZone = getInterstitialZoneId(activity);
        // appId is assigned twice above, so it is not effectively final and cannot be captured by
        // the anonymous Runnable; this final copy can.
        final String finalAppId = appId;

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.d(TAG, "in ConfigureZonesThread() thread");
                    AdColonyAppOptions adOptions = new AdColonyAppOptions();

                    adOptions.setGDPRRequired(true);
                    Log.d(TAG, "AdColony Setting up GDPR related setting to true");
                    adOptions.setPrivacyFrameworkRequired("GDPR", true);
                    adOptions.setPrivacyConsentString("GDPR", "1");

                    Log.d(TAG, "ConfigureZonesThread() initiated ");

                    AdColony.configure(activity, adOptions, finalAppId, bannerZone, interstitialZone);

                    Log.d(TAG, "ConfigureZonesThread() completed  AppId: " + finalAppId + "Zones: " + bannerZone + " , " + interstitialZone);

                } catch (Exception ex) {
                    Log.d(TAG, "Failed to Configure AdColony in thread. " + ex.toString());

                }
            }
        }).start();


    }

    /**
     * Reads the resources on each call. The Amz banner zone wins only when useAmazon is true and
     * that resource is not "none".
     */
    private static String getBannerZoneId(Activity activity) {
        String bannerZone;
        String amzBanner = activity.getString(R.string.AdColonyAmzBanner);
        if (!useAmazon || amzBanner.equalsIgnoreCase("none")) {
            bannerZone = activity.getString(R.string.AdColonyZoneIDBanner);
        } else {
            bannerZone = amzBanner;
        }

        return bannerZone;
    }

    private static String getInterstitialZoneId(Activity activity) {
        String interstitialZone;

        String amzInterstitial = activity.getString(R.string.AdColonyAmzIntertitial);
        if (!useAmazon || amzInterstitial.equalsIgnoreCase("none")) {
            interstitialZone = activity.getString(R.string.AdColonyInterstitial);
        } else {
            interstitialZone = amzInterstitial;
        }

        return interstitialZone;
    }


    /**
     * Shared by all instances and read by every app-id and zone lookup. It is false until
     * setUseAmazon changes it.
     */
    private static boolean useAmazon = false;

    public static void setUseAmazon(boolean mAmazon) {
        useAmazon = mAmazon;
    }

    /**
     * When true, the default banner listener drops filled views, requestInterstitial returns at
     * once, and filled interstitials are stored but not shown.
     */
    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public void setBannerContainer(LinearLayout bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    /**
     * The default listener used when requestBanner gets null. A filled view is added only when a
     * container is set and the app is not licensed; otherwise bannerView keeps its previous value.
     * Each fill adds another view, but only the latest one is remembered for destroyBanner.
     */
    AdColonyAdViewListener bannerListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {

            Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " + adColonyAdView.getZoneId());
            if (bannerContainer != null && !licensed) {
                bannerContainer.addView(adColonyAdView);
                bannerContainer.setVisibility(View.VISIBLE);
                bannerView = adColonyAdView;
            }


        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Log.d(TAG, "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
        }

    };

    /**
     * Does nothing when no banner is stored. If any step throws, the exception is logged, and
     * bannerView may still hold the view because the null assignment comes last.
     */
    public void destroyBanner() {


        if (bannerView != null) {
            try {
                bannerView.removeAllViews();
                bannerView.destroy();
                if (bannerContainer != null) bannerContainer.removeView(bannerView);
                bannerView = null;
                Log.d(TAG, "AdColony AdView destroyed");
            } catch (Exception ex) {
                Log.d(TAG, "DetroyAd caused exception: " + ex.toString());
            }
        }
    }

    /**
     * Reads WpUtil.remoteConfig without a null check, so it must be set before this is called.
     * Configure runs before the activity null check. Returning true means the request was sent,
     * not that it was filled. With a caller-supplied listener, placing the view is up to that
     * listener.
     */
    public boolean requestBanner(AdColonyAdViewListener listener) {

        if (!WpUtil.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return false;
        }

        if (!isConfigured) {
            AdColonyManager.configure(activity);
        }

        if (activity == null) return false;

        String zoneIdBanner = AdColonyManager.getBannerZoneId(activity);

        if (zoneIdBanner.equalsIgnoreCase("none")) {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return false;
        }

        AdColonyAdOptions adOptions = new AdColonyAdOptions();

        // The size is chosen the same way in both branches: LEADERBOARD on a tablet or large
        // screen, BANNER otherwise. Only a null listener is replaced with bannerListener.
        AdColonyAdSize bannerType;
        String zoneId = zoneIdBanner;
        Log.d(TAG, "RequestAd() Zone ID to request: " + zoneId);

        // tablets and large screens get the larger banner size
        if (listener == null) {
            if (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity)) {
                bannerType = AdColonyAdSize.LEADERBOARD;
                listener = bannerListener;
            } else {
                bannerType = AdColonyAdSize.BANNER;
                listener = bannerListener;
            }
        } else {
            if (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity)) {
                bannerType = AdColonyAdSize.LEADERBOARD;
            } else {
                bannerType = AdColonyAdSize.BANNER;
            }
        }

        AdColony.requestAdView(zoneId, listener, bannerType, adOptions);
        return true;

    }

    /**
     * Set on the first unlicensed fill and never reset in this class. Later fills are kept in
     * interstitialAd but are not shown.
     */
    boolean interstitialRequested = false;


    /**
     * onRequestFilled stores the ad in interstitialAd even when licensed, so the field always
     * holds the latest fill.
     */
    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            interstitialAd = ad;
            Log.d(TAG, "onRequestFilled " + ad.getZoneID());
            if (!licensed) {
                if (!interstitialRequested) {
                    ad.show();
                    interstitialRequested = true;
                }
            }

        }


        @Override
        public void onOpened(AdColonyInterstitial ad) {
            Log.d(TAG, "onOpened " + ad.getZoneID());
        }


        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.d(TAG, "onRequestNotFilled zone: " + zone.getZoneID());
        }

        // Requests a replacement with this same listener and default ad options, without the
        // licensed, remote-config or confirmation-dialog handling of requestInterstitial. If
        // interstitialRequested is already true, the replacement is only stored, not shown.
        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Ad expired, request a new one for the interstitial zone
            final String zoneId = getInterstitialZoneId(activity);
            AdColonyAppOptions adOptions = new AdColonyAppOptions();
            adOptions.setGDPRRequired(true);
            AdColony.requestInterstitial(zoneId, this, new AdColonyAdOptions());

            Log.d(TAG, "onExpiring");
        }


    };

    /**
     * The checks run in this order: licensed, "UseAdColony", then "showIntertitialAd". Any failed
     * check returns silently, and WpUtil.remoteConfig must be non-null. It does not call
     * configure, so the SDK must already be configured.
     */
    public void requestInterstitial() {
        if (licensed) {
            Log.d(TAG, "Ads License is found. exiting.");
            return;
        }

        if (!WpUtil.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return;
        }

        boolean canShowInterstitial = WpUtil.remoteConfig.getBoolean("showIntertitialAd");
        if(!canShowInterstitial) {
            Log.d(TAG, "RequestInterstitial() showIntertitialAd is False exiting");
            return;
        }

        String zoneId = getInterstitialZoneId(activity);
        AdColonyAdOptions adOptions = new AdColonyAdOptions();
        adOptions.enableConfirmationDialog(true);
        AdColony.requestInterstitial(zoneId, interstitialListener, adOptions);

    }


}
