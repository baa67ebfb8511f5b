/*
 * Builds the About screen: a list of promoted apps, store and rating buttons, buttons to buy ad
 * removal or music, and banner and interstitial ads. onCreate picks Amazon purchasing or
 * BillingHelper based on WpUtil.isAmazonApp, reads the stored "islicensed" flag, routes taps
 * through one listener to onClickImpl, sets a banner and schedules an interstitial. License state
 * lives in three places that the purchase callbacks keep in step: the isLicensed field, the static
 * WpUtil.isPro and the "islicensed" preference. Each ad method returns early when isLicensed or
 * WpUtil.isPro is true. Interstitials are paced by the stored countdown "CountAboutShowAd", which
 * onStart and the delayed check both decrement.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.amazon.ActivityHelper;
import app.download.amazon.AmazonBillingController;
import app.download.AppUtils;
import app.download.PromoInfo;
import app.download.PromoListAdapter;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.iap.PurchasingService;
import com.allero.billing.Utils.BillingHelper;
import com.allero.billing.Utils.CatalogEntry;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.hymnapps.ads.AdColonyManager;
import com.allero.hymnapps.ads.FacebookAdsManager;
import com.allero.hymnapps.ads.InAppProduct;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

/**
 * Holds the ad managers, purchase helpers and license flags. onCreate creates them and the
 * lifecycle methods and click handlers read them.
 */
public class AboutActivity extends AppCompatActivity
{
		/**
		 * Created only by initBilling on non-Amazon builds and stays null on Amazon builds, so
		 * every use is null-checked.
		 */
		BillingHelper billingHelper = null;
		WebView aboutWebView = null;
		WebView creditWebView = null;
		ImageButton rateButton = null;
    Handler handler = null;
    String aboutUrl = "file:///android_asset/about.html";
    String creditUrl = "file:///android_asset/credit.html";

    /**
     * True once ad removal is owned. onCreate and onResume load it from preferences and the
     * purchase callbacks set it. All the ad paths check it together with WpUtil.isPro.
     */
    private boolean isLicensed = false;
		/**
		 * Loaded from "validMusicLicense" in onResume. Only the music button reads it.
		 */
		private boolean hasMusicLicense = false;
		final int countMax = 3;
		/**
		 * Set to this early in onCreate, before initBilling hands it to BillingHelper. The
		 * anonymous listeners use it as their Context.
		 */
		Activity activity = null;
		protected InAppProduct adsProduct;
		protected InAppProduct musicProduct;
  /**
   * Value that "CountAboutShowAd" resets to. From 4, the checks count down 3, 2, 1, 0, and the ad
   * is due when the count drops below 1.
   */
  final int countDefault = 4;
  /**
   * Amazon-only product catalogue helper, built in initPurchasing.
   */
  ActivityHelper purchaseManager = null;
  private AdView adView = null;
		private InterstitialAd interstitialAd = null;
  private FacebookAdsManager facebookAds = null;
  private AdColonyManager adColonyAds = null;
  private Uri appUri= null;
  private Uri musicUri= null;
  PromoListAdapter appListAdapter = null;
  ListView appsListView = null;
  /**
   * Stays null unless R.string.IronSourceAppID is something other than "none", so each use is
   * guarded.
   */
  private IronSourceAdsHelper ironSourceAds = null;


    /**
     * Releases every ad view and the billing helper before super.onDestroy. Each one is
     * null-checked because which of them exist depends on the build flags and on which ad path
     * ran.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout instanceof com.amazon.device.ads.AdLayout) {
                adLayout.destroy();
            }
            adLayout = null;
        }
        // The dispose call is wrapped so a failure there only logs and does not skip the AdColony
        // and IronSource cleanup or super.onDestroy.
        try {
												if (billingHelper != null) {
														billingHelper.dispose();
														billingHelper = null;
												}
										} catch(Exception ne) {
												Log.d("aboutActivity", "onDestroy "+ ne.toString());
										}

            if (adColonyAds != null) {
                adColonyAds.destroyBanner();
            }
            if (ironSourceAds != null) {
              ironSourceAds.destroyBanner();
            }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ironSourceAds != null) {
            ironSourceAds.pause(this);
        }
    }

    /**
     * Hides the banner container and any Amazon AdLayout. It runs when a license is found on
     * resume or an ad purchase is applied.
     */
    private void hideAdViews() {
        LinearLayout lLayout = findViewById(R.id.layout_home_native_ads);
        if (lLayout != null) {
            lLayout.setVisibility(View.GONE);
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
    @Override
		protected void onResume() {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (WpUtil.isAmazonApp) {
            Log.d("aboutActivity", "onResume: call getUserData");
            // On Amazon builds the responses go to the AmazonBillingController that initPurchasing
            // registered with PurchasingService.
            PurchasingService.getUserData();
            Log.v("aboutActivity", "WppAmazonInApp Validating SKUs with Amazon");
            Log.d("aboutActivity", "onResume: getPurchaseUpdates");
            // With false, the Amazon service returns only the purchase updates made since its
            // previous sync.
            PurchasingService.getPurchaseUpdates(false);
        } else {
            if (billingHelper != null) {
                billingHelper.queryPurchases();
            }
        }
        if (ironSourceAds != null) {
            ironSourceAds.resume(this);
        }
        // A stored "islicensed" value wins. Without one, the flag falls back to the
        // ads-subscription check, so a subscriber with no stored key still gets true and the ads
        // are hidden.
        isLicensed = sharedPref.getBoolean("islicensed", WpUtil.hasAdsSubscription(this));
				if (isLicensed || WpUtil.isPro)  {
            hideAdViews();
        }
				hasMusicLicense = sharedPref.getBoolean("validMusicLicense", false);
            // Keeps the AdColony manager's license flag equal to the value just read.
            adColonyAds.setLicensed(isLicensed);
				super.onResume();
		
    }



		/**
		 * Builds a Firebase App Indexing view action that uses the given string as its name and
		 * R.string.Web_URL as its URL. onStart and onStop use it to start and end the same action.
		 */
		public com.google.firebase.appindexing.Action buildAppLink(String inputLink){
        return
            com.google.firebase.appindexing.builders.Actions.newView(inputLink,
                    getString(R.string.Web_URL));
    }


    /**
     * Creates a Facebook interstitial through the shared facebookAds manager after the same
     * license and Pro checks as setAds. The ad is shown only when it loads and showNow is true.
     */
    private void setInterstitialAd(boolean showNow)
    {
        if (isLicensed || WpUtil.isPro){
            Log.d("aboutActivity", "Ads License is found exiting");
            return;
        }
        if (getString(R.string.isPro).equalsIgnoreCase("true")) {
            Log.d("aboutActivity", "setInterstitialAd() This is a Pro version of the App so No Ads should show exiting");
            return;
        }

            interstitialAd = facebookAds.createInterstitial( new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d("aboutActivity", "FB Interstitial Ads displaying" );
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("aboutActivity", "FB Interstitial Ads Dismiss" );
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("aboutActivity", "FB Interstitial Ad Error "+ adError.getErrorMessage());
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (!isLicensed || !WpUtil.isPro)  {
                        if (showNow) {
                            interstitialAd.show();
                        }
                        // The countdown resets only after an ad has loaded. If loading fails, the
                        // count stays below 1 and every later visit is due again until a load
                        // succeeds.
                        AppUtils.saveInt (AboutActivity.this.activity, "CountAboutShowAd", AboutActivity.this.countDefault);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("aboutActivity", "FB Interstitial If you are developer, DONOT Click on Ads");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

    }

    /**
     * Sets up the banner after four guards: the license fields, the isPro string resource, the
     * stored "DisableAllAds" flag and an ads subscription. It then chooses between AdColony and
     * Facebook.
     */
    void setAds() {
        if (isLicensed || WpUtil.isPro) {
            return;
        }
        Log.d("aboutActivity", "setAds() License status: isLicensed: "+ isLicensed +" WpUtil.isAdsLicensed: "+ WpUtil.isPro);
        if (getString(R.string.isPro).equalsIgnoreCase("true")) {
            Log.d("aboutActivity", "setAdView() This is a Pro version of the App so No Ads should show exiting");
            return;
        }

        if (AppUtils.getBoolean(this, "DisableAllAds", false)) {
            Log.d("aboutActivity", "DisableAllAds in effect");
            return;
        }
        if (WpUtil.hasAdsSubscription(this)==true) {
            Log.d("aboutActivity", "Found Ads Subcription");
            return;
        }
        LinearLayout layout = findViewById(R.id.layout_home_native_ads);
        // "adsCount" starts at 3 and is lowered toward a floor of 0 (3, 2, 1, 0, 0). It is saved
        // only when the first branch below runs.
        int cAmazon = AppUtils.getInt(this, "adsCount", 3);
        if (cAmazon > 0) {
            --cAmazon;
        }
        // && binds tighter than ||, so this reads isAmazonApp || (ShowAmazonAds && hasAmazonAds).
        // An Amazon build always takes this branch, while other builds need both flags true.
        if (WpUtil.isAmazonApp || (AppUtils.getBoolean(this, "ShowAmazonAds", true)) && (WpUtil.hasAmazonAds))  {
            layout.setVisibility(View.VISIBLE);
            Log.d("aboutActivity", "setAdView calling getAmazonAdsView");
            setAdColonyBanner(layout);
            AppUtils.saveInt (this, "adsCount", cAmazon);
        }
        else {
						Log.d("aboutActivity", "Ggle No longer supported");
            // Outside that branch, AdColony is used when the ShowAdColony resource is "true".
            // Otherwise the Facebook banner loads only if the remote config enables it.
            if (getString(R.string.ShowAdColony).equalsIgnoreCase("true")) {
                Log.d("aboutActivity", "Trying out AdColony for now");
                setAdColonyBanner(layout);

            } else if (WpUtil.remoteConfig.getBoolean("ShowFacebookAds")) {
                Log.d("aboutActivity", "Attempt to show Facebook ads");
                loadFacebookBanner(layout);
            }
        }
    }
    /**
     * Loads a Facebook banner into the given layout. It stops on a null layout, and it stops with
     * a toast when Google Play installs are enforced and this install did not come from there.
     */
    void loadFacebookBanner(LinearLayout layout) {
        if (layout ==null){
            Log.d("aboutActivity", "Layout object was not provided exiting");
            return;
        }
        if (!WpUtil.isFromGooglePlay && WpUtil.enforceGooglePlay) {
            Toast.makeText(activity, "This app is not from Google Play", Toast.LENGTH_SHORT).show();
            return;

        }
        // The banner is kept in adView so onDestroy can remove and destroy it.
        adView = new FacebookAdsManager(this, true).createBanner(layout,null);
        if (adView != null) {
            Log.d("aboutActivity", "Calling Facebook loadAd with listener");
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d("aboutActivity", "Facebook Ads error: "+ adError.getErrorMessage());
                    // On a Facebook error, the same layout gets Amazon ads instead. The returned
                    // AdLayout is stored so hideAdViews and onDestroy can reach it.
                    layout.setVisibility(View.VISIBLE);
                    adLayout = WpUtil.loadAmazonAds(layout, AboutActivity.this.activity, null);
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    Log.d("aboutActivity", "Facebook Ads loaded ");
                    if (!isLicensed || !WpUtil.isPro)  {
                        layout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("aboutActivity", "Remember if you are the Dev, Do NOT Click on Ads");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            } ).build() );
        }
    }

    /**
     * Points the AdColony manager at the layout and requests a banner. A filled request adds the
     * view to the layout, and an unfilled one falls back to an IronSource banner.
     */
    private void setAdColonyBanner(LinearLayout layout) {
        if (isLicensed || WpUtil.isPro)  {
            Log.d("aboutActivity", "Ad license found exiting ");
            return;
        }
        if (adColonyAds == null) {
            return;
        }
        Log.d("aboutActivity", "Testing AdColony for now.");

        adColonyAds.setBannerContainer(layout);
        AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView adColonyAdView) {
                Log.d("aboutActivity", "AdColonyAdViewListener onRequestFilled zoneID: " + adColonyAdView.getZoneId());
                // isPro is checked again here because the fill arrives later, and a purchase
                // callback may have set the flag in between.
                if (layout != null && !WpUtil.isPro) {
                    layout.addView(adColonyAdView);
                    layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Ad request was not filled
                super.onRequestNotFilled(zone);
                Log.d("aboutActivity", "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
                // The IronSource helper receives the current license flag before it loads into the
                // same layout.
                if (ironSourceAds != null) {
                    ironSourceAds.setLicensed(AboutActivity.this.isLicensed);
                    ironSourceAds.loadBanner(layout,null);
                }
            }
        };
        if (adColonyAds.requestBanner(adColonyListener)) {
            Log.d("aboutActivity", "AdColony ad request submitted.");
        }
    }

    /**
	    Show interstitial if Show value is reached
     */
		void showInterstitialIfDue() {
				// Applies the same license, Pro-resource and subscription guards as the other ad
				// paths before it touches the countdown.
				if (isLicensed || WpUtil.isPro) {
						return;
				}
				if (getString(R.string.isPro).equalsIgnoreCase("true")) {
						Log.d("aboutActivity", "setInterstitialAd() This is a Pro version of the App so No Ads should show exiting");
						return;
				}
        if (WpUtil.hasAdsSubscription(this)==true) {
            Log.d("aboutActivity", "Found Ads Subcription");
            return;
        }
        // Each call lowers the stored count by one and saves it. With no stored value it starts
        // from countDefault: 4 becomes 3 on the first call.
        int countB4Show =  AppUtils.getInt (this, "CountAboutShowAd", countDefault);

        countB4Show--;
				Log.d("setInterstitialAd", "countB4Show: " + countB4Show);
				AppUtils.saveInt (this, "CountAboutShowAd", countB4Show);

				// When the count is due, non-Amazon builds show a Facebook interstitial if the
				// remote flag allows it, and that path resets the count only once the ad loads.
				// Amazon builds request an AdColony interstitial and reset the count right away.
				if (countB4Show <1) {
				    if (!WpUtil.isAmazonApp) {
                        boolean showFacebookIntertitial = WpUtil.remoteConfig.getBoolean("ShowIntertitialFacebookAds");
                        if (showFacebookIntertitial) {
                            setInterstitialAd(true);
                        }
				    } else
                    {
                        adColonyAds.requestInterstitial();
								AppUtils.saveInt(this, "CountAboutShowAd", countDefault);
                    }

				}
		}

		/**
		 * Waits 900 ms on a background thread, then posts the check to handler. The check
		 * therefore runs on the thread that created handler in onCreate, which happens before this
		 * call.
		 */
		void scheduleInterstitial() {
				new Thread(new Runnable() {
						public void run() {
								try {
										Thread.sleep(900);
										handler.post(new Runnable() {
												public void run() {
														showInterstitialIfDue();
												}
										});
								} catch (InterruptedException e) {
										e.printStackTrace();
								}
						}
				}).start();
		}



		/**
		 * Receives Amazon purchase results and keeps the license flags and preferences in step
		 * with them. userId, cached from onGetIdResponse, is used to build per-user preference
		 * keys.
		 */
		private class PurchaseListener implements AmazonBillingController.AmazonLicenseCallback {
        String userId = null;

        /**
         * Maps a SKU to the ad or music license, counting both the one-time and the subscription
         * SKU. For example, the ad subscription SKU with purchased true sets isLicensed,
         * WpUtil.isPro, "islicensed" and "adsSubscription" to true and hides the ad views.
         */
        private void applyLicense(String sku, boolean purchased) {
            if (sku.equalsIgnoreCase(getString(R.string.skuAdsId))
                    || sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription)) ) {
                AboutActivity.this.isLicensed = purchased;
                WpUtil.isPro = purchased;
                AppUtils.saveBoolean(AboutActivity.this.activity, "islicensed", purchased);
                AboutActivity.this.hideAdViews();

                Log.d("aboutActivity", "Saved Ads License");
                if (sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription)) ) {
                    AppUtils.saveBoolean(AboutActivity.this.activity, "adsSubscription", true);
                }
            }
            if (sku.equalsIgnoreCase(getString(R.string.skuMusicId))
                    || sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription) ) ) {
                WpUtil.isMusicEnabled = purchased;
                AppUtils.saveBoolean(AboutActivity.this.activity, "validMusicLicense", purchased);
                Log.d("aboutActivity", "Saved Music license.");
                if (sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription)) ) {
                    AppUtils.saveBoolean(AboutActivity.this.activity, "MusicSubscription", true);
                }
            }
            // The per-user key is written only after a user id has arrived.
            if (userId != null) {
                AppUtils.saveBoolean(AboutActivity.this.activity, userId+sku, true);
            }
        }

        @Override
        public void onLicenseUpdate(String sku, boolean purchased) {
            applyLicense(sku,purchased);
        }

        @Override
        public void onItemDataResponse(final int responseType, final ArrayList<String> list) {
            Log.d("OnITemDataResponse-lst", "status: 0");
            String parts[];
            String sku;
            String price;
            for (String x: list) {
                if (x.indexOf("~")>0) {
                    parts = x.split("~");
                    if (parts.length > 1){
                        Log.d("onItemDataResponse-", "Saving prices of sku "+ x);
                        sku = parts[0]; price = parts[1];
                        AppUtils.saveString(activity, sku.trim(), price.trim() );
                    }
                }
            }
        }

        @Override
        public void onPurchaseRevoked(String sku) {
                if (sku.equalsIgnoreCase(getString(R.string.skuAdsId))
                        ||sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription))) {
                    Log.d("aboutActivity", "OnPurchaseRevoked Item "+ sku +" was revoked. reseting...");
                    AboutActivity.this.isLicensed = false;
                    WpUtil.isPro = false;
                    AppUtils.saveBoolean(activity, "islicensed", AboutActivity.this.isLicensed);
                    if (sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription))){
                        AppUtils.removeKey (activity, "adsSubscription");
                    }
                }
            if (sku.equalsIgnoreCase(getString(R.string.skuMusicId))
                    ||sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription))) {
                WpUtil.isMusicEnabled = false;
                AppUtils.saveBoolean(activity, "validMusicLicense", false);
                if (sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription))){
                    AppUtils.removeKey (activity, "MusicSubscription");
                }
            }
            if (userId != null) {
                AppUtils.saveBoolean(activity, userId+sku, false);
            }
            Toast.makeText(activity, activity.getString(R.string.purchaseRevoked), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetIdResponse(int responseType, String userId) {
            if (responseType == 0) {
                Log.d("onGetIdResponse", "currentUserId: "+ this.userId + " LoginUserId: "+ userId);
                Log.d("aboutActivity", "onGetIdResponse () need reviewing for multi-user devices");
                this.userId = userId;
            }
        }

        @Override
        public void onPurchaseStatus(int purchaseStatus, String sku) {
            Log.d("aboutActivity",
                    "Amazon purchaseStatus status: " + purchaseStatus
                            + " " + (sku != null ? "sku:" + sku : ""));
            if ((purchaseStatus == 0) || (purchaseStatus == 1)) {
                String message = AboutActivity.this.activity.getString(R.string.purchaseRestored);
                if (purchaseStatus == 0) {
                    message = AboutActivity.this.activity.getString(R.string.purchaseSuccessMsg);
                }
                if (sku != null) {
                    applyLicense(sku, true);
                }
                AppUtils.showMessage(message, AboutActivity.this.activity.getString(R.string.purchaseSuccessTitle), AboutActivity.this.activity);
            } else {
                AppUtils.showError(AboutActivity.this.activity.getString(R.string.purchaseHasFailedMsg), AboutActivity.this.activity);
            }
        }
		}

		/**
		 * Builds a four-item catalogue of two one-time and two subscription products and wraps it
		 * in ActivityHelper. It registers the controller with PurchasingService before requesting
		 * product data, so the response has a listener to reach.
		 */
		private void initPurchasing() {
				ArrayList<InAppProduct> catalog = new ArrayList<>();
				catalog.add(new InAppProduct(getString(R.string.skuAdsId), R.string.RemoveAdsForEver, InAppProduct.ProductType.MANAGED));
				catalog.add(new InAppProduct(getString(R.string.skuMusicId), R.string.skuMusicId, InAppProduct.ProductType.MANAGED));

				catalog.add(new InAppProduct(getString(R.string.skuAdsSubscription), R.string.RemoveAdsSubc, InAppProduct.ProductType.SUBSCRIPTION));
				catalog.add(new InAppProduct(getString(R.string.skuMusicSubcription), R.string.skuAdsSubscription, InAppProduct.ProductType.SUBSCRIPTION));

				purchaseManager = new ActivityHelper(catalog);

				//	Register an instance of the AmazonBillingController to receive purchase responses from Amazon.
				AmazonBillingController amazonBillingController = new AmazonBillingController(purchaseManager);

				amazonBillingController.setActivity(this);
		amazonBillingController.setLicenseCallback(new PurchaseListener());
				PurchasingService.registerListener(getApplicationContext(), amazonBillingController);
				PurchasingService.getProductData(purchaseManager.getSkus());
		}
		/**
		 * Creates and starts the Google billing helper only once, but replaces its purchase
		 * listener on every call. A successful ad SKU purchase sets both license flags and hides
		 * the ad container.
		 */
		private void initBilling() {
				if(this.billingHelper == null) {
						billingHelper = new BillingHelper(activity);
						billingHelper.startSetup();
				}
				billingHelper.setPurchaseListener(new BillingHelper.PurchaseListener2() {
						@Override
						public void onPurchaseSucceeded(CatalogEntry catEntry) {
								if (catEntry.sku == BillingHelper.ADS_SKU || catEntry.sku == BillingHelper.ADS_SUBSCRIPTION_SKU) {
										WpUtil.isPro = true;
										isLicensed = true;

										LinearLayout lLayout = findViewById(R.id.layout_home_native_ads);
										if (lLayout != null) {
												lLayout.setVisibility(View.GONE);
										}
								}
						}

						@Override
						public void onPurchaseFailed(String sku, int errorType) {
								Log.d("aboutActivity", "Purchase Failed "+ errorType);
						}
				});
		}
  /**
   * Interstitial pacing for non-Amazon builds, called from onStart. It shares "CountAboutShowAd"
   * with showInterstitialIfDue, so one visit lowers the count twice: from 4, onStart saves 3 and
   * the delayed check saves 2. On the next visit onStart saves 1 and the check reaches 0, which
   * makes it due.
   */
  private void setAdColonyInterstitial() {
      if (isLicensed || WpUtil.isPro)  {
          Log.d("aboutActivity", "Ads Licensed found exiting");
          return;
      } else if (!WpUtil.remoteConfig.getBoolean("showIntertitialAd")) {
        Log.d("aboutActivity", "ShowInterstitialAd False");
        return;
      }
      else if (WpUtil.remoteConfig.getBoolean("DisableAllAds")) {
				Log.d("aboutActivity", "DiableAllAds True");
				return;
			}

      int countB4Show = AppUtils.getInt(this, "CountAboutShowAd", countDefault);
    countB4Show--;
    Log.d("aboutActivity", "AboutActivity setAdColonyInterstial() countB4Show: " + countB4Show);
    // When the count reaches exactly 2, an IronSource interstitial is loaded and shown 700 ms
    // later through handler.
    if (countB4Show == 2) {
      if (ironSourceAds != null) {
        ironSourceAds.setLicensed(this.isLicensed);
        ironSourceAds.loadInterstitial(null);
        handler.postDelayed(new Runnable() {
										public void run() {
            				ironSourceAds.showInterstitial();
										}
									}, 700);
		}
	}
    AppUtils.saveInt (this, "CountAboutShowAd", countB4Show);
    // When due, the count resets first. The request then goes to AdColony if the ShowAdColony
    // resource is "true", otherwise to a Facebook interstitial that is shown at once.
    if (countB4Show < 1) {
      AppUtils.saveInt (this, "CountAboutShowAd", countDefault);
      if (getString(R.string.ShowAdColony).equalsIgnoreCase("true")) {
        Log.d("aboutActivity", "Requesting AdColony Interstitial at Start()");
        adColonyAds.requestInterstitial();
      } else {
        setInterstitialAd(true);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onStart() {
        super.onStart();
				String marketingName = getString(R.string.marketingName);
				if (WpUtil.isAmazonApp) {
						Log.d("aboutActivity", "onStart isAmazonApp to handle later.");
				} else {
						try {
								com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(buildAppLink(marketingName));
						} catch (Exception ne) {
						}
                    try {
                        adColonyAds.setLicensed(this.isLicensed);
                        if (!this.isLicensed) {
                            setAdColonyInterstitial();
                        }
                    } catch(Exception ne) {
                        Log.d("aboutActivity", "AdColony Interstitial failed "+ ne.toString());
                    }
				}
    }

    @Override
    protected void onStop() {
        Log.d("aboutActivity", "onStop()");
				String marketingName = getString(R.string.marketingName);
				if (WpUtil.isAmazonApp) {
						Log.d("aboutActivity", "onStop, Amazon environment skipping Google indexing");
				} else {
						try {
								com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildAppLink(marketingName));
						} catch (Exception ne) {
						}
				}

        super.onStop();
    }

    /**
     * Set only by the Facebook banner's error fallback.
     */
    private AdLayout adLayout;
    /**
     * Field initialiser, so the listener already exists when onCreate attaches it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						onClickImpl(v);
				}
		};

		/**
		 * Dispatches on the tapped view's id. Store failures show a store-specific toast instead
		 * of crashing.
		 */
		void onClickImpl(View v) {
				String errorString = "";
				switch (v.getId()) {

            // Opens this package's store listing, or the Amazon store URL on Amazon builds. If no
            // activity can handle it, a toast names the store that failed.
            case R.id.imgButRateme:
                try {
                    if (!WpUtil.isAmazonApp) {
                        AppUtils.showAppInStore(this, getPackageName());
                    } else {
                        AppUtils.openUrl(WpUtil.amazonStoreUrl, activity);
                    }
                } catch (ActivityNotFoundException anfe) {
                    if (WpUtil.isAmazonApp) {
                        errorString = activity.getString(R.string.unableToActivateAmazonStore);
                    } else {
                        errorString = activity.getString(R.string.unableToActivateGoogleStore);
                    }
                    Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
                }
                break;

						case R.id.imgPayAds: {
								// Returns only when both flags are true. Otherwise the remove-ads
								// popup opens at offset (25, 73) with size 295 by 375, and it
								// receives billingHelper, which is null on Amazon builds.
								if (isLicensed && WpUtil.isPro) {
										return;
								} else {
                  Point popupOffset = new Point(25, 73);
                  Point popupSize = new Point(295, 375);
                  WpUtil.showRemoveAdsPopup(activity, v, popupOffset, popupSize, billingHelper);
								}
								break;
						}
				case R.id.imgPayTunes:
                // An existing music license shows a message and disables the button, so later taps
                // do nothing.
                if (hasMusicLicense || WpUtil.isMusicEnabled) {
                    Toast.makeText(activity, activity.getString(R.string.validLicenseMsg), Toast.LENGTH_SHORT).show();
                    v.setEnabled(false);
                    break;
                }
				{
                // Amazon builds start InAppBillingActivity with the music product and the
                // preference key and value to set. Other builds clear the selected entry and buy
                // MUSIC_SKU through billingHelper.
                if (WpUtil.isAmazonApp) {
                    Intent intent = new Intent(this, InAppBillingActivity.class);
                    intent.putExtra("Catalog", musicProduct);
                    intent.putExtra("settingKey", "validMusicLicense");
                    intent.putExtra("settingValue", true);
                    startActivity(intent);
                } else {
      		    if (null != billingHelper) {
									billingHelper.setSelectedEntry(null, true);
									billingHelper.purchaseBySku(BillingHelper.MUSIC_SKU);
							}
                }}
							break;
		// Both privacy views open the same policy page.
		case R.id.imgPrivacy:
		case R.id.txtPrivacyPol:
				{
						AppUtils.openUrl("http://www.developer.example/index.php/about-us/privacy-policy", activity);
				}
				break;
                // Opens the Amazon store URL or the publisher's app page. Any exception is turned
                // into a toast.
                case R.id.imgAboutOtherApps:
				try {
                    if (WpUtil.isAmazonApp) {
                        AppUtils.openUrl(WpUtil.amazonStoreUrl, activity);
                    } else {
                        AppUtils.showPublisherApps (this, "pub:ExampleDeveloper");
                    }
				} catch (Exception ne) {
                    if (WpUtil.isAmazonApp) {
                        errorString = activity.getString(R.string.unableToActivateAmazonStore);
                    } else {
                        errorString = activity.getString(R.string.unableToActivateGoogleStore);
                    }
                    Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
                }
					break;

				default:
						// Taps on any other view are only logged.
						Log.d("onClickImpl", "view id: "+ v.getId());
						break;
				}
		}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlayout2);

        handler = new Handler();
        facebookAds = new FacebookAdsManager(this, true);
    adColonyAds = new AdColonyManager(this);
    AdColonyManager.configureZonesAsync(this);
        appListAdapter = new PromoListAdapter(this);

        // The adapter is filled before it is attached to the list below.
        appListAdapter.initializeData();

		activity = this;
		// A billing setup failure is logged so the rest of the screen still builds.
		try {
				if (!WpUtil.isAmazonApp) {
						initBilling();
				} else {
						initPurchasing();
				}
		} catch(Exception e)
		{
                Log.d("aboutActivity", e.toString());
		}
        String irId = getString(R.string.IronSourceAppID);
        // The value "none" turns IronSource off, and ironSourceAds stays null.
        if (irId.equalsIgnoreCase("none")==false) {
            ironSourceAds = new IronSourceAdsHelper(this, irId);
        }
        // A missing list view or a failing adapter is logged and does not abort onCreate.
        try {
            appsListView = activity.findViewById(R.id.listViewApps);
            appsListView.setAdapter(appListAdapter);
            appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    PromoInfo promoInfo = appListAdapter.getItem(position);

                    // On Amazon builds every row opens the same store URL. Otherwise the tapped
                    // row's package is shown in the store.
                    if (WpUtil.isAmazonApp) {
                        AppUtils.openUrl(WpUtil.amazonStoreUrl, activity);
                    } else {

                        AppUtils.showAppInStore(activity, promoInfo.packageName);
                    }
                }
            });

        } catch (Exception ne) {
            Log.d("aboutActivity", "Listview for Apps failed. " + ne.toString());
        }

		
		// isLicensed has to be loaded before setAds and scheduleInterstitial below, because both
		// return early when it is true.
		isLicensed = AppUtils.getBoolean(this,"islicensed", WpUtil.isPro);

        adsProduct = new InAppProduct(getString(R.string.skuAdsId), R.string.skuAdsId, InAppProduct.ProductType.MANAGED);
        // musicProduct is the catalogue entry passed to InAppBillingActivity when music is bought
        // on Amazon builds.
        musicProduct = new InAppProduct(getString(R.string.skuMusicId), R.string.payforMusicExplain, InAppProduct.ProductType.MANAGED);

        rateButton = findViewById(R.id.imgButRateme);
		rateButton.setOnClickListener(clickListener);

			ImageView imgPayAds = findViewById(R.id.imgPayAds);
			// The pay-ads listener is attached only if no license was loaded at creation time.
			if (imgPayAds !=null && isLicensed == false) {
			    imgPayAds.setOnClickListener(clickListener);
				}
				ImageView imgPayTunes = findViewById(R.id.imgPayTunes);
				if(imgPayTunes != null) {
						imgPayTunes.setOnClickListener(clickListener);
			
				}

				ImageButton imgButAboutOtherApps = findViewById(R.id.imgAboutOtherApps);
				if(imgButAboutOtherApps != null) {
						imgButAboutOtherApps.setOnClickListener(clickListener);
				}
				// Banner setup is wrapped so an ad failure does not stop the remaining setup.
				try {
						setAds();

				} catch(Exception ne) {
						Log.d("aboutActivity", "Exception while calling setNativeAdsExpress() "+ ne.toString());
				}

        ImageView imgPrivacy = findViewById(R.id.imgPrivacy);
				TextView txtPrivacyPol = findViewById(R.id.txtPrivacyPol);
				// The privacy views start hidden, but their click listeners are still attached.
				if (imgPrivacy != null) {
				    imgPrivacy.setVisibility(View.GONE);
        				imgPrivacy.setOnClickListener(clickListener);

				}
				if( txtPrivacyPol !=null) {
				    txtPrivacyPol.setVisibility(View.GONE);
        					txtPrivacyPol.setOnClickListener(clickListener);
				}
        // Runs last, after the views and license are in place. The ad check itself runs 900 ms
        // later.
        scheduleInterstitial();
	}

		
}
