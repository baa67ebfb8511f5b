/*
 * Builds the settings screen: it restores and saves the theme, reminder and keep-screen-on
 * preferences, wires rows that open external pages, and runs the ad logic for unlicensed users.
 * Banners follow a fallback chain: Amazon when the build targets the Amazon store or ShowAmazonAds
 * is set, otherwise Facebook when remote config allows it. A Facebook failure falls back through
 * FacebookBannerListener to Amazon and then to AdColony. Interstitials are paced by a counter kept
 * in preferences, which onStart decrements on each start of the screen; ironSource or another
 * network is tried at fixed counts. The licensed field is read in onCreate, read again in
 * onResume, and checked by the ad setup methods before they request anything.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppUtils;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.allero.hymnapps.ads.AdColonyManager;
import com.allero.hymnapps.ads.FacebookAdsManager;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;

public class SettingsActivity extends AppCompatActivity {


    /**
     * Set to this in onCreate so anonymous listeners can pass the activity to helpers.
     */
    Activity activity;
    String defaultMessage = null;
    /**
     * Read from preferences in onCreate and again in onResume, so a licence gained elsewhere takes
     * effect when this screen resumes.
     */
    boolean licensed = false;
    /**
     * Also the default and the reset value of the CountSettingShowAd counter.
     */
    final int interstitialFrequency = 5; // display Ad every 5th
    /**
     * Amazon banner layout, set by setupBannerAd or by FacebookBannerListener's fallback.
     * onDestroy destroys it, and onResume hides it for licensed users.
     */
    AdLayout  adLayout;

    private AdView facebookBannerAd = null;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd = null;
    private FacebookAdsManager facebookAds = null;

    private InterstitialAd amazonInterstitial;
    AdColonyManager adColonyAds = null;
    IronSourceAdsHelper ironSourceAds = null;

    /**
     * Created in onCreate on the main thread, so the delayed ironSource show also runs on the main
     * thread.
     */
    Handler handler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settinglayout2);

        activity = this;

        handler = new Handler();

        facebookAds = new FacebookAdsManager(this, true);
        adColonyAds = new AdColonyManager(this);
        AdColonyManager.configureZonesAsync(this);


        String ironSourceAppId = getString(R.string.IronSourceAppID);
        // A resource value of none, in any case, leaves ironSourceAds null. Each use of it below
        // checks for null first.
        if(ironSourceAppId.equalsIgnoreCase("none") == false){
            ironSourceAds = new IronSourceAdsHelper(this, ironSourceAppId);
        }

        // The Pro flag is the default when no stored value exists.
        licensed = AppUtils.readBoolean(this, "islicensed", WpUtil.isPro);
        adColonyAds.setLicensed(licensed);

        CheckBox chkDarkTheme = findViewById(R.id.chkDarkTheme);
        boolean currentTheme = AppUtils.getBoolean(this, "IsDarkTheme", false);
        chkDarkTheme.setChecked(currentTheme);

        // Only the text false, in any case, hides the theme option; any other value leaves it
        // shown.
        if(getString(R.string.EnableDarkLightTheme).equalsIgnoreCase("false")){
            chkDarkTheme.setVisibility(View.GONE);
        }


        chkDarkTheme.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        CheckBox chkDarkTheme = (CheckBox)v;
                        AppUtils.saveBoolean(activity, "IsDarkTheme", chkDarkTheme.isChecked());
                        // The static flag is updated along with the saved value, so code that
                        // reads WpUtil.isDarkTheme sees the change at once.
                        WpUtil.isDarkTheme = chkDarkTheme.isChecked();
                    }
                }
        );





        final LinearLayout layoutFacebookPage = findViewById(R.id.layoutFacebookPage);
        // Any value other than false, including an unset-looking one, shows the row.
        boolean showFacebookPage = !getString(R.string.showFacebookPageSetting).equalsIgnoreCase("false");
        if(showFacebookPage){
            // The row may be absent from the layout in use, so each lookup on this screen is
            // null-checked.
            if(layoutFacebookPage != null) {
                layoutFacebookPage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openUrl(WpUtil.facebookPageUrl, activity);
                            }
                        }
                );
            }
        }else{  // hide if showFacebookPageSetting=false in the strings.xml resource
            if(layoutFacebookPage != null) layoutFacebookPage.setVisibility(View.GONE);
        }

        final TextView txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        if (txtPrivacyPolicy != null) {
            txtPrivacyPolicy.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String WEBSITE = "https://www.publisher.example/index.php/about-us/privacy-policy";
                            AppUtils.openUrl(WEBSITE, activity);
                        }
                    }
            );
        }

        CheckBox chkDisableReminder = findViewById(R.id.chkDisableReminder);
        if(chkDisableReminder != null) {
            boolean disabled = AppUtils.getBoolean(activity, "disableDevotionReminder", false);
            chkDisableReminder.setChecked(disabled);
            chkDisableReminder.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox chkDisableReminder = (CheckBox) v;
                            AppUtils.saveBoolean(activity, "disableDevotionReminder", chkDisableReminder.isChecked());
                        }
                    }
            );
        }

        CheckBox chkKeepScreenOn = findViewById(R.id.chkKeepScreenOn);
        if(chkKeepScreenOn != null){
            // Keep-screen-on defaults to true when it was never saved, unlike the other two
            // checkboxes.
            boolean keepScreenOn = AppUtils.getBoolean(activity, "keepScreenOn", true);
            chkKeepScreenOn.setChecked(keepScreenOn);
            chkKeepScreenOn.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            CheckBox chkKeepScreenOn = (CheckBox) v;
                            AppUtils.saveBoolean(activity, "keepScreenOn", chkKeepScreenOn.isChecked());
                        }
                    }
            );
        }

        LinearLayout layoutTwitter = findViewById(R.id.layoutTwitter);
        if(layoutTwitter != null){
            layoutTwitter.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            final String WEBSITE = "https://twitter.com/ExamplePublisher";
                            AppUtils.openUrl(WEBSITE, activity);
                        }
                    }
            );
        }


        try{
           // Banner setup errors are caught and logged so they cannot stop the screen from
           // opening.
           if(licensed == false) setupBannerAd();
        }catch(Exception e ){
            Log.d("SettingsActivity", "Exception from calling ads: " + e.toString());
        }

        defaultMessage = activity.getString(R.string.facebook_defaultmsg);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        super.onActivityResult(requestCode, resultCode, intentResult);
    }


    @Override
    protected void onStop() {
        Log.d("SettingsActivity", "onStop()");
        if(WpUtil.isAmazonApp){
            Log.d("SettingsActivity", "onStop, Amazon environment skipping Google indexing");
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Each ad view is destroyed and its reference cleared before super.onDestroy, so no ad
        // object outlives the activity through these fields.
        if(adLayout != null){
            adLayout.removeAllViews();
            adLayout.destroy();
            adLayout = null;
        }
        if(facebookBannerAd != null){
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }
        if(facebookInterstitialAd != null){
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(ironSourceAds != null) ironSourceAds.pause(this);
    }


    @Override
    protected void onResume(){
        try {
            // The licence is read again on each resume so a purchase made while away hides the
            // banners without a restart.
            licensed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("islicensed", WpUtil.isPro);
            // Hides the Amazon and Facebook banner views that were already created once a licence
            // or the Pro flag is found.
            if (licensed || WpUtil.isPro) {
                if(adLayout != null) adLayout.setVisibility(View.GONE);
                if(facebookBannerAd != null) facebookBannerAd.setVisibility(View.GONE);
            }

            if(ironSourceAds != null) ironSourceAds.resume(this);

        }catch(Exception e){
            Log.d("SettingsActivity", "OnResume " +  e.toString());
        }
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        String msg="onStart" ;
        // On the Amazon store build, interstitial setup is skipped at start.
        if(WpUtil.isAmazonApp){
            msg += " isAmazonApp to handle later.";
            Log.d("SettingsActivity", msg);
        }else{
            try{
                // Runs on every start, so each visit to the screen moves the interstitial counter
                // once.
                setupInterstitialAd();
            }catch(Exception e){
                msg = "setInterstitialAd() Failed " + e.toString();
                Log.d("SettingsActivity", msg);
            }
        }

    }


    //****************** Interstitial section
    void setupInterstitialAd() {
        // Each guard returns before the counter is touched, so the countdown only advances when
        // interstitials are allowed. Remote config can switch them off without an update.
        if(licensed || WpUtil.isPro ){
            return;
        }
        if(getString(R.string.isPro).equalsIgnoreCase("true")){
            Log.d("SettingsActivity", "setInterstitialAd() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        if(WpUtil.hasAdsSubscription(this)){ Log.d("SettingsActivity", "Found Ads Subcription"); return; }
        if(AppUtils.getBoolean(this, "DisableAllAds", false)){ Log.d("SettingsActivity", "DisableAllAds in effect"); return; }
        if(WpUtil.remoteConfig.getBoolean("showIntertitialAd") == false){ Log.d("SettingsActivity", "ShowInterstitialAd False"); return; }
        if(WpUtil.remoteConfig.getBoolean("DisableAllAds") == true) { Log.d("SettingsActivity", "DiableAllAds True"); return; }


        // Worked example with frequency 5: the first visit reads the default 5 and stores 4, and
        // later visits store 3, 2, 1 and 0. ironSource is tried on the third visit and another
        // network on the fifth.
        int countB4Show = AppUtils.getInt(this, "CountSettingShowAd", interstitialFrequency) - 1;
        Log.d("setInterstitialAd", "countB4Show: " + countB4Show );

        // The new value is saved before any ad branch, so the visit is counted even when no ad is
        // shown.
        AppUtils.saveInt(this, "CountSettingShowAd", countB4Show);

        // ironSource gets 700 ms to load; showInterstitial shows nothing if the ad is not ready
        // by then. This value is reached once per countdown.
        if ( countB4Show == 2 ){
            // Without ironSource configured, the value 2 passes with no ad.
            if(ironSourceAds != null){
                // licensed is always false at this point because of the early return above, so
                // showInterstitial will not refuse on licence grounds.
                ironSourceAds.setLicensed(licensed);
                ironSourceAds.loadInterstitial(null);
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        ironSourceAds.showInterstitial();
                    }
                }, 700);
            }
        }


        // The Amazon listener resets the counter to interstitialFrequency once its ad is shown;
        // the other networks reset it when they are asked.
        if ( countB4Show < 1) {
            // The Amazon branch leaves the counter unchanged. If its ad is not shown, the stored
            // value keeps falling below zero, and every later start tries Amazon again, while the
            // ironSource value 2 is not reached until a reset.
            if (WpUtil.isAmazonApp || AppUtils.getBoolean(this, "ShowAmazonAds", false)) { //Load the Amazon Intertitial If In AmazaonStore must be handled like this
                loadAmazonInterstitial();
            } else {
                // The reset happens before the request, so a failed Facebook or AdColony request
                // still restarts the full countdown.
                AppUtils.saveInt(this, "CountSettingShowAd", interstitialFrequency);

                if (WpUtil.remoteConfig.getBoolean("ShowFacebookAds")) {
                    Log.d("SettingsActivity", "Interstitial Facebook Ads for now");
                    // showFacebookInterstitial checks the licence again and, outside debug mode,
                    // only shows a toast.
                    showFacebookInterstitial(true);
                } else {
                    // AdColony is used when remote config turns Facebook off.
                    if(adColonyAds != null){
                        adColonyAds.setLicensed(licensed);
                        adColonyAds.requestInterstitial();
                    }
                }
            }
        }
    }


    private void loadAmazonInterstitial(){
        //For debug purposes enable logging and testing.
        AdRegistration.enableLogging(WpUtil.showToasts);
        AdRegistration.enableTesting(WpUtil.showToasts);

        //Create the interstitial and set its listener.
        amazonInterstitial = new InterstitialAd(this);
        amazonInterstitial.setListener(new AmazonInterstitialListener());

        try
        {
            // An IllegalArgumentException from setting the key or loading ends the attempt:
            // nothing falls back to AdColony and the counter is not reset.
            AdRegistration.setAppKey(WpUtil.amazonAppKey);
            boolean adloaded = amazonInterstitial.loadAd();
            Log.d("amazonAds", "attempted to load amazon interstitial Ad, returned: " + adloaded);
        }
        catch ( IllegalArgumentException e )
        {
            Log.e("AmazonAds", "IllegalArgumentException thrown: " + e.toString());
        }
    }


    /**
     * A failed Amazon interstitial load falls back to an AdColony interstitial; a successful load
     * shows the ad at once.
     */
    class AmazonInterstitialListener extends DefaultAdListener {
        @Override
        public void onAdFailedToLoad( final com.amazon.device.ads.Ad ad, final com.amazon.device.ads.AdError error ){
            //Called when the Ad fails to load.
            Log.d("SettingsActivity", "Amazon onAdFailedToLoad " + error.getMessage());

            // First Call to AdColony Ads
            adColonyAds.setLicensed(licensed);
            // adColonyAds is set in onCreate, before onStart can start this load, so it is not
            // null here.
            adColonyAds.requestInterstitial();
        }


        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties)
        {
            super.onAdLoaded(ad, adProperties);

            Log.i("AmazonAds", adProperties.getAdType().toString() + " ad loaded successfully.");

            //This call displays the loaded interstitial.
            final boolean shown = amazonInterstitial.showAd();
            // When showAd returns false the counter is left as it is, so the next start tries
            // again.
            if ( !shown )
            {
                Log.w("AmazonAds", "The ad was not shown. Check the logcat for more information.");
            }else{
                // we were able to show Amazon, must reset counter so we try again after interstitialFrequency more exits
                AppUtils.saveInt(activity, "CountSettingShowAd", interstitialFrequency);
            }
        }
    }


    //********************** Facebook interstitial
    private void showFacebookInterstitial(final boolean show) {
        if( licensed == true  || WpUtil.isPro == true){
            Log.d("SettingsActivity", "Ads License is found exiting");
            return;
        }
        // Outside debug mode the method only shows a toast and returns, so no Facebook
        // interstitial is created.
        if(WpUtil.isDebugMode == false) {
            Toast toast = Toast.makeText(activity, "This app is not from Google Play", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The ad is kept in the field so the listener can show it and onDestroy can destroy it.
        facebookInterstitialAd = facebookAds.createInterstitial( new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                final String TAG = "SettingsActivity";
                Log.d(TAG, "FB Interstitial Ads displaying");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(licensed == false || WpUtil.isPro == false)
                    if(show) {
                        // show lets a caller load without displaying; the only call on this screen
                        // passes true.
                        facebookInterstitialAd.show();
                    }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                final String TAG = "SettingsActivity";
                Log.d(TAG, "FB Interstitial Ad Error " + adError.getErrorMessage());

                // AdColony is the fallback only when the user is unlicensed and remote config
                // enables UseAdColony.
                if(licensed == false && WpUtil.remoteConfig.getBoolean("UseAdColony"))
                adColonyAds.requestInterstitial();
            }

            @Override
            public void onAdClicked(Ad ad) {
                final String TAG = "SettingsActivity";
                Log.d(TAG, "FB Interstitial If you are developer, DONOT Click on Ads");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                final String TAG = "SettingsActivity";
                Log.d(TAG, "FB Interstitial Ads Dismiss");
            }
        } );
        return;
    }
    //********************** Facebook interstitial



    void loadFacebookBanner(LinearLayout layout){
        // Nothing can be loaded without a container, so the method returns with only a log entry.
        if(layout == null){
            final String TAG = "SettingsActivity";
            Log.d(TAG, "Layout object was not provided exiting");
            return;
        }
        // Outside debug mode Facebook is skipped and AdColony gets the container directly.
        if(WpUtil.isDebugMode == false) {
            Toast toast = Toast.makeText(activity, "This app is not from Google Play", Toast.LENGTH_SHORT);
            toast.show();
            showAdColonyBanner(layout);
            return;
        }

        // A new manager is built with the same arguments as the facebookAds field, rather than
        // reusing that field.
        FacebookAdsManager manager = new FacebookAdsManager(this, true);
        // When createBanner returns null, no load starts and no fallback runs.
        facebookBannerAd = manager.createBanner(layout, null);
        if(facebookBannerAd != null) {
            final String TAG = "SettingsActivity";
            Log.d(TAG, "Calling Facebook loadAd with listener");
            // The listener gets this activity and layout so its error path can fall back to Amazon
            // and then AdColony in the same container.
            facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig().withAdListener(new FacebookBannerListener(this, layout)).build());
        }
    }


    /**
     * Last step of the banner fallback chain, reached through AmazonBannerListener or straight
     * from loadFacebookBanner. A null container falls back to the layout_home_native_ads view.
     */
    final void showAdColonyBanner(LinearLayout container){
        if( licensed == true  ||  WpUtil.isPro == true)
            return;
        if(container == null) {
            container = findViewById(R.id.layout_home_native_ads);
        }
        if (adColonyAds != null) {
            // Copied to a final local so the anonymous listener can add the filled ad view to it.
            final LinearLayout bannerContainer = container;
            final String TAG = "SettingsActivity";
            Log.d(TAG, "AdColony banner call.");
            adColonyAds.setBannerContainer(container);

            AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    String TAG = "SettingsActivity";
                    Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " + ad.getZoneId());
                    // Only the Pro flag is checked when the request fills; the licence was already
                    // checked when the method was entered.
                    if (bannerContainer != null && WpUtil.isPro == false) {

                        bannerContainer.addView(ad);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone){
                    String TAG = "SettingsActivity";
                    super.onRequestNotFilled(zone);
                    Log.d(TAG, "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
                }
            };
            // requestBanner's result only affects logging, and a false return leaves the container
            // untouched.
            if (adColonyAds.requestBanner(adColonyListener))
            {
                Log.d(TAG, "AdColony ad request submitted.");
            }
        }
    }

    /**
     * Banner entry point, called from onCreate. Its guards match setupInterstitialAd's except for
     * the remote interstitial flags, and a failure in any of them leaves the ad container as the
     * layout defines it.
     */
    void setupBannerAd(){
        if(licensed == true  ||  WpUtil.isPro == true) {
            return;
        }
        if(getString(R.string.isPro).equalsIgnoreCase("true")){
            Log.d("SettingsActivity", "setAdView() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        if(AppUtils.getBoolean(this, "DisableAllAds", false)){ Log.d("SettingsActivity", "DisableAllAds in effect");  return;}
        if(WpUtil.hasAdsSubscription(this)){ Log.d("SettingsActivity", "Found Ads Subcription"); return; }

        LinearLayout layout = findViewById(R.id.layout_home_native_ads);


        //if Amazon store display Amazon ads
        if (WpUtil.isAmazonApp || AppUtils.getBoolean(this, "ShowAmazonAds", false)) {
            // Passes a null listener, unlike the Facebook fallback, which passes an
            // AmazonBannerListener.
            adLayout = WpUtil.loadAmazonAds(layout, this, null);
        } else {
            Log.d("SettingsActivity", "disabling Google");

            //Facebook
            if (WpUtil.remoteConfig.getBoolean("ShowFacebookAds")) {
                Log.d("SettingsActivity", "Attempt to show Facebook ads");
                loadFacebookBanner(layout);
            }
        }
    }
}
