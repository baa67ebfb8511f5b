/*
 * Collects app-wide setup, ads, consent, tip tours, in-app purchases and sheet downloads for the
 * hymn app's activities. initResources fills public static flags such as isAmazonApp, isPro and
 * amazonAppKey from string resources; it runs on every construction and in loadAmazonAds, and the
 * purchase methods use isAmazonApp to pick the store. initRemoteConfig writes local defaults and
 * then calls fetchRemoteConfig, which copies fetched values into preferences through AppUtils in
 * the background. The two popup methods read prices and ownership flags from default shared
 * preferences and send button clicks to the initiate...Purchase methods. Only
 * checkAndDownloadSheets uses instance state, the activity and handler given to a constructor.
 */
package com.allero.hymnapps.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.allero.billing.Utils.BillingHelper;
import com.allero.sladlfoi.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import app.download.AppUtils;
import app.download.FileDownloader;
import app.download.StorageChecker;
import app.favorites.FavoriteSong;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Almost everything here is static; an instance is only needed for checkAndDownloadSheets, which
 * uses the activity and handler stored by a constructor.
 */
public class WpUtil {

    //private variables
    private Activity activity = null;
    /**
     * Passed to StorageChecker and FileDownloader in checkAndDownloadSheets; it stays null with
     * the one-argument constructor, and that null is passed on as it is.
     */
    private Handler handler = null;  //UI Thread Handler




    private static final String TAG = "WpUtil";

    // Static members
    public static boolean isAmazonApp;
    /**
     * Set by initResources; it becomes null when the amazonAppKey resource is NONE in any letter
     * case, and loadAmazonAds then creates no ad view.
     */
    public static String amazonAppKey;
    /**
     * Within this class it is only ever set to true, in initResources; once true,
     * initiateRemoveAdsPurchase shows the already-purchased message instead of starting a
     * purchase.
     */
    public static boolean isPro =false;
    /**
     * initResources replaces this initial value with the amazonStore resource, or with null when
     * that resource is NONE.
     */
    public static String amazonStoreUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.example.hymnapps&showAll=1";
    /**
     * Unlike amazonStoreUrl, this keeps its initial value when the facebookPage resource is NONE,
     * because initResources only assigns it in the other case.
     */
    public static String facebookPageUrl = "https://www.facebook.com/pages/Hymnal-Page/123456789";
    /**
     * initResources can only switch this to true, so with this initial value it stays true as far
     * as this class is concerned.
     */
    public static boolean hasAmazonAds=true;
    public static int mxInviteCount;

    public static boolean isDebugMode=false;
    public static boolean isInitialized =false;
    public static boolean isMusicEnabled =false;   // enable or disable all musc like audio or pdf
    /**
     * Controls only the diagnostic toasts in fetchRemoteConfig and checkAndDownloadSheets;
     * initRemoteConfig sets it back to false each time it runs.
     */
    public static boolean showToasts=false;

    public static boolean isThemeEnabled=false;
    /**
     * Stays false unless the EnableDarkLightTheme resource is true, in which case initResources
     * loads it from the IsDarkTheme preference.
     */
    public static boolean isDarkTheme=false;  //default light theme

    public static boolean isSubscriber=false;
    public static boolean isFromGooglePlay=false;
    public static boolean enforceGooglePlay=false;

    //Remote Config
    public static FirebaseRemoteConfig remoteConfig=null;



    /**
     Constructor for  WpUtil
     @param activity
     */
    public WpUtil(Activity activity) {
        // Static resource flags are reloaded each time an instance is built, so constructing a
        // WpUtil also makes sure isAmazonApp and the others are filled before any purchase method
        // runs.
        this.activity = activity;
        initResources(activity);
    }

    /**
     Constructor for  WpUtil
     @param activity
     @param handler
     */
    public WpUtil(Activity activity, Handler handler) {
        // Chains to the one-argument constructor so resources load first, then stores the handler
        // for storage checks and download progress.
        this(activity);
        this.handler = handler;

    }

    /**
     Checks if current user has Ads subscription
     @param context
     @return boolean - has the Ads subscription
     */
    public static boolean hasAdsSubscription(Activity context)
    {
        // Reads the adsSubscription flag through AppUtils and returns false when it has never been
        // stored; the popups check the same key name in default shared preferences.
        return AppUtils.getBoolean(context,"adsSubscription",false);
    }

    /**
     Checks if user has the music playing subscription
     @param context
     @return boolean
     */
    public static boolean hasMusicSubscription(Activity context)
    {
        // Returns false when MusicSubscription has never been stored; the music purchase methods
        // check this key before starting a purchase.
        return AppUtils.getBoolean(context,"MusicSubscription",false);
    }

    /**
     * ***************************
     Build a consent form for European audience
     @param context
     @return ConsentForm
     *******************************
     */
    public static ConsentForm buildConsentForm (Activity context) {
        // Stays null if the URL cannot be parsed; the catch only prints the trace, and that null
        // is then passed to ConsentForm.Builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.songbook.example/index.php/about-us/privacy-policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Offers personalized, non-personalized and ad-free choices; every listener callback only
        // logs, so the chosen ConsentStatus and ad-free wish are not saved or acted on here. The
        // form is only built; the caller has to load it and show it once it has loaded.
        ConsentForm form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                             Boolean userPrefersAdFree) {
                        // Consent Form was closed
                        Log.d(TAG,"onConsentFormClosed "+consentStatus+"\nuserPrefersAdFree: "+ userPrefersAdFree);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent Form error
                        Log.d(TAG,"onConsentFormError: "+errorDescription);
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // Consent Form was loaded
                        Log.d(TAG,"onConsentFormLoaded()");
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent Form was opened
                        Log.d(TAG,"onConsentFormOpened()");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        return form;
    }

    /**
     * Show Tips to update the user with the highlights of the app.
     @param activity
     @param targetsMap
     @param key whether this sequence needs to be saved then used in 'completed' method
     */
    public static void showTipSequence(final Activity activity, HashMap<Integer,String>targetsMap, final String key) {
        // Builds one TapTarget per map entry: the key is a view id looked up in the activity, the
        // value is the title, and the shared tap-to-continue string is the description.
        TapTargetSequence sequence = new TapTargetSequence(activity);
        ArrayList<TapTarget> targets = new ArrayList<TapTarget>();
        String msg = "";
        String tap = activity.getString(R.string.TapIconToContinue);
        Log.d(TAG,"ShowTipTargetSequence() iterating through items");
        // HashMap iteration order is not insertion order, so the tips can appear in an order
        // different from how the caller filled the map.
        for(int cid:targetsMap.keySet()) {
            Log.d(TAG,"ShowTipTargetSequence() iterating through item "+cid);
            msg = targetsMap.get(cid);
            // The view must already be in the activity's current layout for findViewById to find
            // it by this id.
            TapTarget item = TapTarget.forView(activity.findViewById(cid), msg, tap)
                    .transparentTarget(true)
                    .drawShadow(true);
            // outerCircleColor takes a color resource id, so the resource constant is passed as is
            // rather than a resolved color value.
            item.outerCircleColor(R.color.White);
            targets.add(item);
        }

        //Set the sequence object with the targets then start
        Log.d(TAG,"ShowTipTargetSequence() adding list to Targets ");
        sequence.targets(targets);
        sequence.listener(new TapTargetSequence.Listener(){

            @Override
            public void onSequenceFinish() {
                Log.d(TAG,"Sequence finished.");
                // Only a finished sequence stores the key as true; canceling writes nothing. Keys
                // of length 0 or 1 count as do-not-save, for example a one-letter key is never
                // stored.
                if (key != null && key.length() > 1) {
                    AppUtils.saveBoolean(activity, key, true);
                }
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                Log.d(TAG,"Last Target id:"+lastTarget.id()+" is clicked: "+targetClicked);
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                Log.d(TAG,"Sequence canceled. ");

            }
        });
        // Starts the tour at the first target in the list built above; the callbacks above fire as
        // the user steps through.
        sequence.start();
    }

    //Load Amazon ADS
    public static AdLayout loadAmazonAds(LinearLayout layout, Activity context, AdListener listener) {

        // msg records the outcome of whichever branch runs and is logged once at the end; the
        // returned AdLayout is null when layout is null or no app key is set.
        String msg = "";
        AdLayout amazonAdView = null;
        if (layout == null) {
            msg = "layout should not be null exiting";
        }
        else {
            // Reloads resources so amazonAppKey matches the current string resource before it is
            // registered.
            initResources(context);

            if (amazonAppKey == null) {
                msg = "getAmazonAdsView(...) amazonAppKey is null, did you forget to set it in String resource?, bad boy!";
            }
            else {
                // Registers the key with the ad SDK before the view is created and an ad is
                // requested.
                AdRegistration.setAppKey(amazonAppKey);
                amazonAdView = new AdLayout(context);
                // Removes any earlier children, such as an ad view from a previous call, so the
                // container ends up holding only the new ad view.
                if (layout.getChildCount() > 0) {
                    //remove it first
                    layout.removeAllViews();
                }

                layout.addView(amazonAdView);

                msg = "getAmazonAdsView setup Amazon Ads layout.";
                Log.d("amazonAds",msg);

                // With no caller listener, a default listener is attached that only logs collapse,
                // dismiss, expand, load and failure events.
                if (listener == null) {
                    amazonAdView.setListener(new AdListener() {

                        @Override
                        public void onAdCollapsed(Ad ad) {
                            Log.d("amazonAds","Amazon Ad Collapsed");

                        }

                        @Override
                        public void onAdDismissed(Ad ad) {
                            Log.d("amazonAds","Amazon Ad Dismissed");

                        }

                        @Override
                        public void onAdExpanded(Ad ad) {
                            Log.d("amazonAds","Amazon Ad Expanded. ");

                        }

                        @Override
                        public void onAdFailedToLoad(Ad ad, AdError error) {
                            Log.d("amazonAds", "Amazon Ads fails to load " + error.getMessage());

                        }

                        @Override
                        public void onAdLoaded(Ad ad, AdProperties properties) {
                            Log.d("amazonAds","Amazon Ads loaded properly.");

                        }

                    });
                }
                else {
                    amazonAdView.setListener(listener);
                }

                // A fresh AdTargetingOptions with nothing set, so the request carries no extra
                // targeting.
                AdTargetingOptions adOptions = new AdTargetingOptions();

                // The ad loads asynchronously; the returned view may not show an ad yet, and
                // success or failure arrives through the listener set above.
                amazonAdView.loadAd(adOptions);
                msg = "getAmazonAdsView just called loadAd";
            }
        }
        Log.d("amazonAds",msg);
        return amazonAdView;

    }


    /**
     * ***************************
     Checks if users has the default setting for MX invite, otherwise get it from remote.
     @param activity
     @return int
     *******************************
     */
    public static int getMxInviteCount(Activity activity) {
        // Starts from the stored mxCountB4Invite value, default 5, and replaces it with the remote
        // MXInvite value when that parses as an integer. If remoteConfig is null the getString
        // call throws, the outer catch logs it, and the stored value is returned. Example: stored
        // 5 and remote " 7 " gives 7 after trim; remote "abc" fails to parse and 5 is returned.
        int count=AppUtils.getInt(activity,"mxCountB4Invite",5);
        String mxString=null;
        try {
            mxString=remoteConfig.getString("MXInvite");
            if (mxString!=null) {
                try {
                    count=Integer.parseInt(mxString.trim());
                    Log.d(TAG,"getMxInviteRemote got : "+count);
                }catch(Exception e1) {
                    Log.d(TAG,"getMxInviteRemote() error "+e1.toString());
                }
            }

        }catch(Exception e) {
            Log.d(TAG,"getMxInviteRemote calling RemoteConfig failed "+e.toString());
        }
        return count;
    }

    /**
     Initialize Remote config.
     @param context
     */
    public static void initRemoteConfig(Activity context) {
        // Must run before fetchRemoteConfig and getMxInviteCount, which both rely on this static
        // being set.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Diagnostic toasts are turned off on every initialization, whatever an earlier caller had
        // set.
        showToasts=false;
        // Built with default settings; no developer mode or minimum fetch interval is set here.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettings(configSettings);


        //Set up default values
        HashMap<String, Object> remoteDefaults = new HashMap<String,Object>();
        remoteDefaults.put("PrimaryBaseUrl","http://apps.songbook.example");
        remoteDefaults.put("SecondaryBaseUrl","http://web.songbook.example/appfiles");
        remoteDefaults.put("RemoteSiteUrl", context.getString(R.string.remoteSiteUrl));
        remoteDefaults.put("PDFBaseURL","http://apps.songbook.example");
        remoteDefaults.put("MaxCountB4ShowAd", 8);
        remoteDefaults.put("MaxCountB4ExitAds", 5);
        remoteDefaults.put("MXInvite", 7);
        remoteDefaults.put("ShowAmazonAds", false);
        remoteDefaults.put("DisableAllAds", false);  //for remote client controlled ads
        remoteDefaults.put("ShowFacebookAds", true);
        remoteDefaults.put("ShowBibleMenu", true);
        remoteDefaults.put("UseLayout3", true);
        remoteDefaults.put("UseAdColony",true);
        remoteDefaults.put("FullScreenAdHomePage",true);
        remoteDefaults.put("EnableAdsThread",false);
        remoteDefaults.put("showIntertitialAd",true);
        remoteDefaults.put("ShowIntertitialFacebookAds",false);
        // Only part of the defaults is also written to preferences right away, so preference
        // readers have values before the first fetch finishes; MaxCountB4ShowAd, MXInvite,
        // ShowFacebookAds and the other layout and ad flags are not written here.
        AppUtils.saveString(context,"PrimaryBaseUrl","http://apps.songbook.example");
        AppUtils.saveString(context,"SecondaryBaseUrl","http://web.songbook.example/appfiles");
        AppUtils.saveString(context, "RemoteSiteUrl", context.getString(R.string.remoteSiteUrl));
        AppUtils.saveString(context,"PDFBaseURL","http://apps.songbook.example");
        // Stored here with saveInt, while fetchRemoteConfig stores the fetched value under the
        // same key with saveString.
        AppUtils.saveInt(context, "MaxCountB4ExitAds", 5);
        AppUtils.saveBoolean(context,"showIntertitialAd",true);
        AppUtils.saveBoolean(context, "ShowAmazonAds", false);
        AppUtils.saveBoolean(context, "DisableAllAds", false);
        // Defaults are set before the fetch starts, so reads made while the fetch is still running
        // get these values.
        remoteConfig.setDefaults(remoteDefaults);
        fetchRemoteConfig(context);

    }

    /**
     * Initialize all resourses by reading from String resource
     @param context
     */
    public static void initResources(Activity context) {
        // Each resource is compared ignoring case, with the literal NONE marking an absent key or
        // URL. An exception at any step, such as a missing resource, is logged and skips every
        // later step, so the remaining statics keep their previous values.
        String value = null;
        try {

            value = context.getString(R.string.amazonAppKey);
            if (value.equalsIgnoreCase("NONE")) {
                amazonAppKey = null;
                Log.d(TAG, "amazonKey string resource not found, did you foget it?");
            } else {
                amazonAppKey = value;
            }

            value = context.getString(R.string.isAmazonApp);
            // Unlike isPro and hasAmazonAds, this flag is set in both directions on every call.
            if (value.equalsIgnoreCase("true")) isAmazonApp = true;
            else isAmazonApp = false;
            Log.d(TAG, "isAmazonApp: " + isAmazonApp);

            //check if current app is pro
            value = context.getString(R.string.isPro);
            // Only switches isPro on; a resource value other than true leaves an earlier true in
            // place.
            if (value.equalsIgnoreCase("true")) isPro = true;
            value = context.getString(R.string.amazonStore);
            if (value.equalsIgnoreCase("NONE")) {
                amazonStoreUrl = null;
                Log.d(TAG, "amazonStore string resource not found, did you foget it?");
            } else {
                amazonStoreUrl = value;
            }

            value = context.getString(R.string.hasAmazonAds);
            // Like isPro, only switches the flag on and never back off.
            if (value.equalsIgnoreCase("true")) hasAmazonAds = true;

            value = context.getString(R.string.facebookPage);
            // Any value except NONE replaces the URL; NONE keeps the current one instead of
            // clearing it.
            if (!value.equalsIgnoreCase("NONE")) {
                facebookPageUrl = value;
            }

            // The user's saved dark-theme choice applies only when the app turns theming on;
            // otherwise the light theme is forced.
            if (context.getString(R.string.EnableDarkLightTheme).equalsIgnoreCase("true")) {
                Log.d(TAG,"Enable Theme is true");
                isThemeEnabled=true;
                isDarkTheme = AppUtils.getBoolean(context,"IsDarkTheme",false);
            }
            else {
                isThemeEnabled=false;
                isDarkTheme = false;  //default as light theme
            }

        } catch (Exception e) {
            Log.d(TAG, "initializeResource() failed " + e.toString());
        }
    }

    /**
     * Fetch the latest configurations from Firebase
     @param activity
     */
    public static void fetchRemoteConfig(final Activity activity) {

        // Returns without fetching when initRemoteConfig has not run yet.
        if (remoteConfig == null) {
            Log.d(TAG,"WpUtil.mFirebaseRemoteConfig is Null, must be initialized first");
            return;
        }
        // 3600 × 12 = 43200 seconds, so cached values younger than 12 hours are reused instead of
        // contacting the service.
        long cacheExpiration = 3600*12;
        Log.d(TAG,"cacheExpiration "+cacheExpiration);

        // Cached values older than cacheExpiration seconds are fetched again from the Remote Config service.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    // The listener is registered with the activity, so it is removed when the
                    // activity stops; a fetch that finishes after that never copies values to
                    // preferences.
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (showToasts)
                                Toast.makeText(activity, "Fetch Succeeded",
                                    Toast.LENGTH_SHORT).show();
                            Log.d(TAG,"Fetch succeeded");
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.activateFetched();
                            // Everything read below comes from the config just activated, falling
                            // back to the defaults from initRemoteConfig for keys the fetched
                            // config lacks.
                            String messageString = null;
                            boolean boolValue = false;
                            // Both base URLs are copied only when longer than one character; a
                            // shorter value leaves the stored URL unchanged.
                            messageString = remoteConfig.getString("PrimaryBaseUrl");
                            if (messageString!=null && messageString.length()>1) {
                                AppUtils.saveString(activity, "PrimaryBaseUrl", messageString);
                                Log.d(TAG,"PrimaryBaseUrl: "+messageString);
                            }
                            //second Url
                            messageString=remoteConfig.getString("SecondaryBaseUrl");
                            if (messageString!=null && messageString.length()>1) {
                                AppUtils.saveString(activity, "SecondaryBaseUrl", messageString);
                            }
                            Log.d(TAG,"SecondaryBaseUrl = "+messageString);

                            //pdf base URL
                            messageString=remoteConfig.getString("PDFBaseURL");
                            // PDFBaseURL and RemoteSiteUrl are copied without a length check, so
                            // whatever the config returns overwrites the stored value.
                            AppUtils.saveString(activity,"PDFBaseURL", messageString);

                            //RemoteSiteUrl
                            messageString=remoteConfig.getString("RemoteSiteUrl");
                            AppUtils.saveString(activity,"RemoteSiteUrl",messageString);
                            Log.d(TAG,"RemoteSiteUrl: "+messageString);

                            //MX Recommend
                            messageString=remoteConfig.getString("MaxCountB4ShowAd");
                            // Both ad counts are read and saved as strings, even though
                            // initRemoteConfig's defaults give them as numbers.
                            AppUtils.saveString(activity,"MaxCountB4ShowAd",messageString);
                            messageString=remoteConfig.getString("MaxCountB4ExitAds");
                            AppUtils.saveString(activity,"MaxCountB4ExitAds",messageString);
                            Log.d(TAG,"MaxCountB4ExitAds "+messageString);

                            boolValue=remoteConfig.getBoolean("showIntertitialAd");
                            AppUtils.saveBoolean(activity,"showIntertitialAd",boolValue);
                            Log.d(TAG,"showIntertitialAd "+boolValue);
                            // getMxInviteCount reads the now active MXInvite, falling back to the
                            // stored mxCountB4Invite, and the result is saved back under
                            // mxCountB4Invite.
                            AppUtils.saveInt(activity,"mxCountB4Invite", getMxInviteCount(activity));


                            boolValue=remoteConfig.getBoolean("ShowAmazonAds");
                            AppUtils.saveBoolean(activity, "ShowAmazonAds", boolValue);

                            boolValue=remoteConfig.getBoolean("DisableAllAds");
                            AppUtils.saveBoolean(activity, "DisableAllAds", boolValue);

                            boolValue=remoteConfig.getBoolean("ShowFacebookAds");
                            AppUtils.saveBoolean(activity,"ShowFacebookAds",boolValue);
                        } else {
                            // On failure nothing is copied, so preferences keep their last values,
                            // including the ones initRemoteConfig wrote.
                            if (showToasts)
                                Toast.makeText(activity, "Fetch Failed",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    //Feature purchase on Google Play or Amazon App Stores
    public static void initiateFeaturePurchase(final Activity activity, final String sku,BillingHelper billingHelper) {

        // isAmazonApp, set by initResources, picks the store. On the Google Play path a null
        // billingHelper means nothing happens and no message is shown.
        Log.d(TAG,"initiateGenericFeaturePurchase(...) sku: "+sku);
        try {
            if (isAmazonApp) {
                // call Amazon purchase request
                RequestId requestId = PurchasingService.purchase(sku);
                Log.d(TAG, "Purchase initiated with sku: " + sku + " requestId: " + requestId);
            } else {
                //Check if billing helper is not null for Google Play
                if (billingHelper!=null) {
                    Log.d(TAG,"initiateGenericFeaturePurchase() Google sku: "+sku);
                    // Passes the key sku + "-license" (for a sku x, "x-license") to markLicensed
                    // before purchaseBySku; showAddonsStorePopup reads that same key to label a
                    // sheet purchase as owned.
                    billingHelper.markLicensed(sku+"-license",true);
                    billingHelper.purchaseBySku(sku);
                }
            }
        }
        catch(Exception e) {
            // Any exception from either store path ends in the generic purchase-failed message,
            // with nothing logged.
            AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),activity);
        }

    }

    //Music playing purchase on Google Play or Amazon App Stores
    public static void initiateMusicPurchase(final Activity activity,final String sku,BillingHelper billingHelper) {

        // Refuses to start when either the one-time music license or the music subscription is
        // already stored, and shows the valid-license message instead.
        if (AppUtils.getBoolean(activity,"validMusicLicense",false) || AppUtils.getBoolean(activity,"MusicSubscription",false)) {
            AppUtils.showMessage(activity.getString(R.string.validLicenseMsg),activity);
            return;
        }

        try {
            if (isAmazonApp){
                // call Amazon purchase request
                RequestId requestId = PurchasingService.purchase(sku);
                Log.d(TAG,"Purchase initiated with sku: "+sku+" requestId: "+requestId);
            }
            else {
                //Check if purchase helper is not null for Google Play
                if (billingHelper!=null){
                    // Uses the validMusicLicense key, the same one checked above and in
                    // showAddonsStorePopup, rather than a key built from the sku.
                    billingHelper.markLicensed("validMusicLicense",true);
                    billingHelper.purchaseBySku(sku);
                }
            }
        }
        catch(Exception e) {
            AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),activity);
        }

    }


    //Subscription purchase for music only
    public static void initiateMusicSubscriptionPurchase(final Activity activity,BillingHelper billingHelper) {
        // Same check as initiateMusicPurchase, so owning either the one-time license or the
        // subscription blocks both music purchases.
        if (AppUtils.getBoolean(activity,"validMusicLicense",false) || AppUtils.getBoolean(activity,"MusicSubscription",false)) {
            AppUtils.showMessage(activity.getString(R.string.validLicenseMsg),activity);
            return;
        }

        try {
            if (isAmazonApp) {
                // call Amazon purchase request
                RequestId requestId = PurchasingService.purchase(activity.getString(R.string.skuMusicSubcription));
                Log.d(TAG,"initiateMusicSubcriptionPurchase() RequestId: "+requestId);
            }
            else {
                //Check if purchase helper is not null for Google Play
                if (billingHelper!=null){
                    // The sku comes from the skuMusicSubcription string resource on both store
                    // paths, so callers do not pass one.
                    billingHelper.purchaseBySku(activity.getString(R.string.skuMusicSubcription));
                }
            }
        }
        catch(Exception e) {
            AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),activity);
        }
    }

    //Take user to subscription purchase page adsYearly
    public static void initiateAdsYearlyPurchase(Activity activity,BillingHelper billingHelper) {
        // Unlike the music methods, there is no ownership check here; the popups only disable the
        // button when adsSubscription is stored.
        try {
            if (isAmazonApp) {
                // call Amazon purchase request for REMOVE ADS subscription
                RequestId requestId = PurchasingService.purchase(activity.getString(R.string.skuAdsSubscription));
                Log.d(TAG, "initiateRemAdsYearlyPurchase() puchase initiated requestid: " + requestId);
            }
            else {
                //Check if purchase helper is not null for Google Play
                if (billingHelper!=null){
                    // Passes null as the key to markLicensed. On Google Play it buys
                    // BillingHelper.ADS_SUBSCRIPTION_SKU, while the Amazon path uses the
                    // skuAdsSubscription string resource.
                    billingHelper.markLicensed(null,true);
                    billingHelper.purchaseBySku(BillingHelper.ADS_SUBSCRIPTION_SKU);
                }
            }
        }
        catch(Exception e) {
            AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),activity);
        }

    }

    //Purchase for remove ads forever
    public static void initiateRemoveAdsPurchase(Activity activity,BillingHelper billingHelper) {
        //first check if Ads Removed, no need to buy again
        if (isPro) {
            // Relies on isPro from initResources; a stored islicensed flag alone does not stop
            // this method, though it disables the popup button.
            AppUtils.showMessage(activity.getString(R.string.AdsAlreadyPurchaseMsg), activity);
            return;
        }
        try {
            if (isAmazonApp) {
                // call Amazon purchase request for REMOVE ADS forever
                RequestId requestId = PurchasingService.purchase(activity.getString(R.string.skuAdsId));
                Log.d(TAG, "initiateRemoveAdsForEverPurchase() puchase initiated requestid: " + requestId);
            }
            else {
                //Check if purchase helper is not null for Google Play
                if (billingHelper!=null){
                    // Passes islicensed, the preference both popups check to show the one-time
                    // purchase as owned.
                    billingHelper.markLicensed("islicensed",true);
                    billingHelper.purchaseBySku(BillingHelper.REMOVE_ADS_SKU);
                }
            }
        }
        catch(Exception e) {
            // Logs which store path threw before showing the generic failure message.
            Log.d(TAG, (isAmazonApp ? "PurchasingService.purchase() failed: " : "purchaseHelper.makePurchaseBySku ")+e.toString());
            AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),activity);
        }
    }//end initiateRemoveAdsForEverPurchase


    /**
     ******************************************************
     * Displays all sorts of purchasing mecanism
     * addon purchase, subscription, even for upgrade to Pro

     * @param activity
     * @param anchor If you know the anchor view then give null for offset
     * @param offset popup position used when no anchor view is given
     * @param size popup size, a default is used when null
     * @param billingHelper
     *******************************************************
     *
     */
    public static void showAddonsStorePopup(final Activity activity,  View anchor, Point offset, Point size,final BillingHelper billingHelper) {

        // Inflated without a parent, so the popup's size comes from the PopupWindow width and
        // height worked out below.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_addons_store_purchase, null,false);
        //in case of pro or subscriber no need to display
        LinearLayout linear = popUpView.findViewById(R.id.layoutAdsSubcr);
        // Both remove-ads sections are hidden whenever the layout contains them, whatever isPro or
        // the stored subscription state is.
        if (linear!=null) linear.setVisibility(View.GONE);

        linear = popUpView.findViewById(R.id.AdForEverLayout);
        if (linear!=null) linear.setVisibility(View.GONE);

        final Button butBuyRmAdsForever = popUpView.findViewById(R.id.butBuyRmAdsForEver);
        final Button butAdsSub = popUpView.findViewById(R.id.butRmAdsSubsc);
        Button popupClose = popUpView.findViewById(R.id.butPopupDismiss);
        Button butBuyMusic = popUpView.findViewById(R.id.butMusicAddon);
        Button butMusicSub = popUpView.findViewById(R.id.butMusicSubsc);

        LinearLayout sheetLayout = popUpView.findViewById(R.id.layoutMusicSheetFeature);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Prices are read from default shared preferences, keyed by each sku's string resource; a
        // missing price leaves the button with just the Buy text.
        String ads = prefs.getString(activity.getString(R.string.skuAdsId),null);
        String adsSubMsg = prefs.getString(activity.getString(R.string.skuAdsSubscription),null);
        String addonMsg = prefs.getString(activity.getString(R.string.skuMusicId),null);
        String musicSubMsg = prefs.getString(activity.getString(R.string.skuMusicSubcription),null);
        String skuSheets = activity.getString(R.string.skuHymnBook);
        String sheetPrice = prefs.getString(skuSheets,null);
        // The sheet button is set up only when a sheet price is stored; with no price the whole
        // sheet section is hidden.
        if (sheetPrice!=null) {
            final Button bSheet = popUpView.findViewById(R.id.butSheetsBuy);
            bSheet.setText(sheetPrice+" "+activity.getString(R.string.Buy));
            // Checks the same sku + "-license" key that initiateFeaturePurchase passes to
            // markLicensed; when true the button says owned and gets no click listener.
            if (prefs.getBoolean(skuSheets+"-license", false)) {
                bSheet.setText(activity.getString(R.string.owned));    //already purchased
            }
            else {
                bSheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initiateFeaturePurchase(activity, skuSheets,billingHelper);
                    }
                });
            }
        }
        else {
            //Does NOT support sheet book purchases
            sheetLayout.setVisibility(View.GONE);
        }
        Log.d(TAG,"showAllFeaturePurchase() for now Turn OFF MusicSheet purchases");
        // Runs after the branch above, so the sheet section is hidden in every case, even when a
        // sheet price exists.
        sheetLayout.setVisibility(View.GONE);

        //Buy Remove ads one time price:
        String countDown;
        // Example: a stored price of 1.99 gives "1.99 " followed by the Buy string; a null price
        // gives just the Buy string.
        if (ads!=null) countDown=ads+" "; else countDown = "";
        butBuyRmAdsForever.setText(countDown+activity.getString(R.string.Buy));

        if (adsSubMsg!=null) countDown=adsSubMsg+" "; else countDown = "";
        butAdsSub.setText(countDown+activity.getString(R.string.Buy));

        if (addonMsg!=null) {
            countDown=addonMsg+" "; }
        else {
            countDown = "";
        }
        butBuyMusic.setText(countDown+activity.getString(R.string.Buy));

        //musicSubscription price
        if (musicSubMsg!=null) countDown=musicSubMsg+" "; else countDown = "";
        butMusicSub.setText(countDown+activity.getString(R.string.Buy));


        //check subscription
        if (prefs.contains("islicensed") && prefs.getBoolean("islicensed", false)) {
            butBuyRmAdsForever.setText(activity.getString(R.string.owned));  //text OWNED
            butBuyRmAdsForever.setEnabled(false);
            butAdsSub.setEnabled(false);    //never needed to remove ads now
        }

        // Ownership flags are applied after the price texts, so owned replaces the price on any
        // product already bought.
        if (prefs.contains("adsSubscription") && prefs.getBoolean("adsSubscription",false)) {
            butAdsSub.setText(activity.getString(R.string.owned));
            butAdsSub.setEnabled(false);
        }
        // The music subscription and the one-time music license each disable only their own button
        // here, although each method refuses to buy while either is owned.
        if (prefs.getBoolean("MusicSubscription",false)) {
            butMusicSub.setText(activity.getString(R.string.owned));
            butMusicSub.setEnabled(false);
        }
        if (prefs.getBoolean("validMusicLicense",false)) {
            butBuyMusic.setText(activity.getString(R.string.owned));
            butBuyMusic.setEnabled(false);
        }

        //Get view coordinates
        int[] location = new int[2];
        // With an anchor the popup goes to the anchor's screen position; otherwise offset, or 20
        // and 75 when offset is null, is passed through AppUtils.toPixels.
        if (anchor!=null) {
            anchor.getLocationOnScreen(location);
            Log.d(TAG, "Got from view X: " + location[0]);
            Log.d(TAG, "Got from view Y: " + location[1]);
        }
        else {
            location[0] = AppUtils.toPixels(activity,(offset!=null)?offset.x:20);  //x = 20 default
            location[1] = AppUtils.toPixels(activity,(offset!=null)?offset.y:75);   //y=75 default
            Log.d(TAG, "X: " + location[0]);
            Log.d(TAG, "Y: " + location[1]);
        }


        // The gap is added before the pixel conversion. Example: with size null, a phone gets
        // 295+10 by 365+10 = 305 by 375 and a tablet 385 by 455, before toPixels.
        int gap = (AppUtils.isTablet(activity))?90:10;
        int popWidthGap=(size!=null)?size.x+gap:295+gap;
        int popHeightGap=(size!=null)?size.y+gap:365+gap;
        int npopWidth=AppUtils.toPixels(activity, popWidthGap);
        int npopHeight=AppUtils.toPixels(activity, popHeightGap);
        Log.d(TAG,"w: "+npopWidth+"  h:"+npopHeight);

        // The last constructor argument makes the popup focusable, so it takes key events such as
        // back while shown.
        final PopupWindow popupWindow = new PopupWindow(popUpView,
                npopWidth, // Width of popup window
                npopHeight, // Height of popup window
                true        // <-- boolean true or false to make popup window focusable or not
        );

        // Make touch remove popup if clicked
        popupWindow.setFocusable(true);
        // With focus and outside touch both on, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);

        // Set a background drawable to popup window
        Drawable dw = activity.getResources().getDrawable(R.drawable.dialog_background1);

        //set popup with this drawable
        popupWindow.setBackgroundDrawable(dw);

        // Set popup window animation style
        popupWindow.setAnimationStyle(R.style.ZoomPopup);

        // The first argument only supplies the window to attach to; the position comes from
        // location measured from the top with Gravity.TOP.
        if (anchor!=null)
            popupWindow.showAtLocation(anchor, Gravity.TOP, location[0], location[1]);
        else
            popupWindow.showAtLocation(popUpView, Gravity.TOP, location[0], location[1]);

        // Dismiss popup window on close button click
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissal is the only action of the close button; none of the purchase buttons
                // dismiss the popup.
                popupWindow.dismiss();
            }
        });

        //purchase for remove ads forever
        butBuyRmAdsForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initiateRemoveAdsPurchase checks isPro again, so a click after the Pro flag is
                // set shows the already-purchased message.
                initiateRemoveAdsPurchase(activity,billingHelper);
            }
        });

        //Sube purchase for remove ads yearly
        butAdsSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the ads subscription through whichever store isAmazonApp selects.
                initiateAdsYearlyPurchase(activity,billingHelper);
            }
        });

        //Buy Music Addon
        butBuyMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sku is read at click time from the skuMusicId resource, the same resource
                // whose value keyed the music price above.
                String sku = activity.getString(R.string.skuMusicId);
                initiateMusicPurchase(activity,sku,billingHelper);

            }
        });

        //Buy Subs Music
        butMusicSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initiateMusicSubscriptionPurchase reads its own sku from resources and returns
                // early when either music product is owned.
                initiateMusicSubscriptionPurchase(activity,billingHelper);
            }
        });

    }//end showAddonsStorePopup

    /**
     ******************************************************
     * Displays the remove ads purchase popup: one time purchase and yearly subscription
     * @param activity
     * @param anchor If you know the anchor view then give null for offset
     * @param offset popup position used when no anchor view is given
     * @param size popup size, a default is used when null
     * @param billingHelper
     *******************************************************
     *
     */
    public static void showRemoveAdsPopup(final Activity activity, View anchor, Point offset, Point size, final BillingHelper billingHelper) {

        // Follows the same placement and sizing rules as showAddonsStorePopup, but with a default
        // size of 294 by 366 and only the two remove-ads buttons.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_remove_ads_purchase, null);
        //subscription not shown on Amazon
        LinearLayout linear = popUpView.findViewById(R.id.layoutAdsSubcr);
        // The subscription section is hidden only for the Amazon build; on Google Play both
        // remove-ads options show.
        if (linear!=null && isAmazonApp)
            linear.setVisibility(View.GONE);
        final Button butBuyRmAdsForever = popUpView.findViewById(R.id.butBuyRmAdsForEver);
        final Button butAdsSub = popUpView.findViewById(R.id.butRmAdsSubsc);

        final Button popupClose = popUpView.findViewById(R.id.butPopupDismiss);

        // Prices come through AppUtils.getString here, while the ownership flags below are read
        // from default shared preferences directly.
        String removeAds = AppUtils.getString(activity,activity.getString(R.string.skuAdsId),null);
        String adsSub = AppUtils.getString(activity,activity.getString(R.string.skuAdsSubscription), null);
        String strCountDown = "";
        // strCountDown starts empty, so a null price leaves just the Buy text.
        if (removeAds!=null) strCountDown=removeAds+" ";
        butBuyRmAdsForever.setText(strCountDown+activity.getString(R.string.Buy));  //"Buy"

        if (adsSub!=null) strCountDown=adsSub+" ";else strCountDown = "";
        butAdsSub.setText(strCountDown+activity.getString(R.string.Buy));

        //check to see if subsription is already purchased
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Unlike the store popup, owning the one-time purchase does not disable the subscription
        // button here; each flag affects only its own button.
        if (prefs.contains("adsSubscription") && prefs.getBoolean("adsSubscription",false)) {
            butAdsSub.setText(activity.getString(R.string.owned));
            butAdsSub.setEnabled(false);
        }

        if (prefs.contains("islicensed") && prefs.getBoolean("islicensed", false)) {
            butBuyRmAdsForever.setText(activity.getString(R.string.owned));  //text OWNED
            butBuyRmAdsForever.setEnabled(false);
        }


        int[] location = new int[2];
        if (anchor!=null) {
            anchor.getLocationOnScreen(location);
            Log.d(TAG, "Got from view X: " + location[0]);
            Log.d(TAG, "Got from view Y: " + location[1]);
        }
        else {
            location[0] = AppUtils.toPixels(activity,(offset!=null)?offset.x:20);  //x = 20 default
            location[1] = AppUtils.toPixels(activity,(offset!=null)?offset.y:75);   //y=75 default
            Log.d(TAG, "X: " + location[0]);
            Log.d(TAG, "Y: " + location[1]);
        }


        // Example: with size null, a tablet gets 294+90 by 366+90 = 384 by 456 before toPixels,
        // and a phone gets 304 by 376.
        int gap = (AppUtils.isTablet(activity))?90:10;
        int popWidthGap=(size!=null)?size.x+gap:294+gap;
        int popHeightGap=(size!=null)?size.y+gap:366+gap;
        int npopWidth=AppUtils.toPixels(activity, popWidthGap);
        int npopHeight=AppUtils.toPixels(activity, popHeightGap);

        final PopupWindow popupWindow = new PopupWindow(popUpView,
                npopWidth, // Width of popup window
                npopHeight, // Height of popup window
                true        // <-- boolean true or false to make popup window focusable or not
        );

        // Make touch remove popup if clicked
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Set a background drawable to popup window
        Drawable dw = activity.getResources().getDrawable(R.drawable.dialog_background1);

        //set popup with this drawable
        popupWindow.setBackgroundDrawable(dw);

        // Set popup window animation style
        popupWindow.setAnimationStyle(R.style.ZoomPopup);

        if (anchor!=null)
            popupWindow.showAtLocation(anchor, Gravity.TOP, location[0], location[1]);
        else
            popupWindow.showAtLocation(popUpView, Gravity.TOP, location[0], location[1]);

        // Dismiss popup window on close button click
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        //purchase for remove ads forever
        butBuyRmAdsForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateRemoveAdsPurchase(activity,billingHelper);
            }
        });

        //Sube purchase for remove ads yearly
        butAdsSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateAdsYearlyPurchase(activity,billingHelper);
            }
        });

    }//end Remove Ads

    /**
     * Requests the consent status for the publisher id in the array; both callbacks only log, so
     * the status is not saved and buildConsentForm is not shown from here.
     */
    public static void requestConsentInfo(final Activity activity) {
        //Request the EU consent status for the publisher
        String [] publisherIds = { "pub-0123456789012345"};
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.d(TAG,"onConsentInfoUpdated() "+consentStatus);
                String message = "";
                // isRequestLocationInEeaOrUnknown is also true when the location cannot be
                // determined, so unknown locations take the Europe message.
                boolean inEurope = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                if (inEurope) {
                    message = "We are in EUROPE";
                } else {
                    Log.d(TAG,"We are in NOT EUROPE");
                    message = "Testing Consent form";
                }
                Log.d(TAG,message);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.d(TAG,"onFailedToUpdateConsentInfo() "+errorDescription);

            }
        });

    }

    //Downloads the sheet zip or image files that are not in the sheet folder yet
    public void checkAndDownloadSheets(File sheetFld, ArrayList<FavoriteSong> data, boolean hasCompressedFiles) {
        // hasSpace is only checked when no folder is passed; a caller-given folder skips the
        // free-space check and the folder creation.
        boolean hasSpace = false;
        File dataFolder = sheetFld;
        if (dataFolder==null) {
            // 419430400 bytes is 400 × 1024 × 1024, so the check asks for 400 MiB on whichever
            // storage is chosen.
            StorageChecker checker = new StorageChecker(activity,handler);
            String folderName = "sheetFld";
            // External storage is preferred when available, otherwise a private app directory with
            // the same folder name is used.
            if (AppUtils.isExternalStorageAvailable(activity)) {
                dataFolder = AppUtils.getExternalFolder(activity, folderName);
                hasSpace = checker.hasExternalSpace(419430400L);
            } else {
                dataFolder = activity.getDir(folderName, Context.MODE_PRIVATE);
                hasSpace = checker.hasInternalSpace(419430400L);
            }
            // mkdir creates only the last folder level and its result is not checked.
            if (!dataFolder.exists()) {
                dataFolder.mkdir();
            }
            // Returns before any download when the check fails; the toast appears only when
            // showToasts is on.
            if (!hasSpace) {
                Log.d(TAG, "checkAndDownloadSheets() Not enough space for download existing");
                if (showToasts)
                    Toast.makeText(activity, "Not enough space to download resources", Toast.LENGTH_LONG).show();
                return;
            }
        }

        Log.d(TAG, "checkAndDownloadSheets() Folder found in: " + dataFolder.getAbsolutePath());
        ArrayList<String> urls = new ArrayList<String>();
        String zipUrl;
        boolean hasFiles = false;
        String fileName;
        //zip files data
        for (FavoriteSong obj : data) {
            // zone holds the zip URL; a value not starting with http is prefixed with the jpgzip
            // base URL and written back into the song, so the caller's list is changed. Example:
            // "book1.zip" becomes the base URL plus "/jpgzip/book1.zip".
            zipUrl = obj.zone;
            if (zipUrl!=null) {
                if (!zipUrl.startsWith("http")) {
                    zipUrl = "http://apps.songbook.example/jpgzip/"+obj.zone;
                    obj.zone=zipUrl;
                    Log.d(TAG,"zipUrl rebuilt: "+obj.zone);
                }
                // The file name is the text after the last slash of the zip URL, and the local
                // file uses the same name inside dataFolder.
                fileName = AppUtils.substringAfterLast(obj.zone, "/");

                //Save zipfile name in preferences
                String prefKey = obj.bookName.replaceAll(" ","_");
                Log.d(TAG,"checkAndDownloadSheets()Saving zip setting key: "+prefKey+" value: "+fileName);
                AppUtils.saveString(activity, prefKey, fileName);

                String strFile = dataFolder.getAbsolutePath() + System.getProperty("file.separator") + fileName;
                Log.d(TAG, strFile);
                File thisFile = new File(strFile);
                boolean fileExist = thisFile.exists();
                // With hasCompressedFiles, any existing zip is deleted and always queued again;
                // otherwise only zips not yet on disk are queued.
                if (hasCompressedFiles) {
                    if (fileExist) {
                        try {
                            thisFile.delete();
                        }
                        catch(Exception e) {}
                    }
                    urls.add(obj.zone);
                }
                else {
                    if (!fileExist) {
                        urls.add(obj.zone);
                    }
                }
                // Set for every song with a zone, even when its zip was already present and
                // nothing was queued, which blocks the image fallback below.
                hasFiles = true;   //Set to true still in case this zip files exists
            } else {
                Log.d(TAG, "zpUrl cannot be null");
            }
        }

        // The image fallback runs only when no song in the list had a zone.
        if (!hasFiles) {
            Log.d(TAG, "No encrypted zipfile is found so Let's go for jpg, or png " + data.size());
            //If NOT valid jpgzip files found then  download image files
            String sheetUrl;
            for (FavoriteSong obj : data) {
                sheetUrl = obj.year;
                if (sheetUrl != null && (sheetUrl.endsWith(".jpg") || sheetUrl.endsWith(".png"))) {
                    Log.d(TAG, "sheetUrl: " + obj.year);
                    // Only names ending in lowercase .jpg or .png are taken. A value whose first
                    // slash comes after the first character is used as a full URL; a plain name
                    // such as "page1.jpg" is prefixed with the pdf_images base URL.
                    String strFile = (obj.year.indexOf("/") > 0) ? obj.year : "http://apps.songbook.example/pdf_images/" + obj.year;
                    urls.add(strFile);
                }
            }
        }

        FileDownloader downloader = null;
        // Two or more URLs use the list constructor with the folder name "sheetFld" instead of
        // dataFolder, so a caller-given folder is not passed in this case.
        if (urls.size() > 1) {
            Log.d(TAG, "Found " + urls.size() + " to download, initializing EzDownloadManager");
            downloader = new FileDownloader(activity, "sheetFld", urls);

        } else if(urls.size() == 1) {
            //only found one file to download;
            String url = urls.get(0);
            Log.d(TAG, "Preparing EzDownloadManager for " + url + " download....");
            // A single URL gets an explicit destination: dataFolder plus the text after the URL's
            // last slash.
            String strFile = dataFolder.getAbsolutePath() + System.getProperty("file.separator")+AppUtils.substringAfterLast(url,"/");
            downloader = new FileDownloader(activity, url, strFile);
        }

        // Reached when no URL was queued, for example when every zip already exists and
        // hasCompressedFiles is false, and the method returns without downloading.
        if (downloader == null) {
            Log.d(TAG, "d object EzDownloadManager cannot be null : ");
            return;
        }

        downloader.showProgress(true, activity.getString(R.string.waitForDownload));
        // Passes the instance handler, which is null when the one-argument constructor was used.
        downloader.setHandler(this.handler);
        downloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String url) {
                // Shown whenever onSuccess is called, whatever showToasts is set to, unlike the
                // error toast below.
                Toast.makeText(activity, activity.getString(R.string.downloadCompleted), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String url, String errorString) {
                Log.d(TAG, "DownloadError() url: " + url);
                if (showToasts)
                    Toast.makeText(activity, "Download Error : " + url+" error msg: "+errorString, Toast.LENGTH_LONG).show();
            }
        });


        // Starts only after the progress text, handler and listener are set, so the first
        // callbacks already see them.
        downloader.startDownload();
    }//end checkAndDownloadSheets
}
