/*
 * Robolectric tests of the settings screen, which is always reached the way a user reaches it:
 * from the home activity's settings button. The tests check that three checkboxes are saved across
 * reopening and that three links start ACTION_VIEW intents. They also check how the banner and
 * interstitial code picks an ad network, driven by the stubs' fill switches and by values in the
 * default SharedPreferences. Each test starts from TestHost.reset and a freshly built home
 * activity, and every reopening goes through openSettings.
 */
package com.allero.hymnapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdView;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private WorshipandPraisesActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.reset();
        home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(home);
    }

    @After
    public void tearDown() {
        WpUtil.isDebugMode = false; // not among the switches other tests reset
    }

    /**
     * Clicks the home settings button and builds SettingsActivity from the intent that click
     * started. Idling the main looper afterwards delivers the ad results that the stubs posted to
     * the main thread, so banners are in place when this returns.
     */
    private ActivityController<SettingsActivity> openSettings() {
        home.findViewById(R.id.butHomeSettings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private LinearLayout banners(SettingsActivity settings) {
        return settings.findViewById(R.id.layout_home_native_ads);
    }

    @Test
    public void checkboxesAreSavedAndShownAgainAndLinksOpen() {
        // The defaults line up with the boxes by index: dark theme off, reminder off, keep screen
        // on.
        int[] boxes = {R.id.chkDarkTheme, R.id.chkDisableReminder, R.id.chkKeepScreenOn};
        boolean[] defaults = {false, false, true};
        SettingsActivity settings = openSettings().get();
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            assertEquals(defaults[i], box.isChecked());
            // Each click flips its box, and the reopen below checks that the new value was saved.
            box.performClick();
        }
        // The dark theme flag is a static, so it changes at once without reopening.
        assertTrue(WpUtil.isDarkTheme);

        // A fresh activity must show every box flipped; for example, keep-screen-on now reads
        // false.
        settings = openSettings().get();
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(!defaults[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
        }

        int[] links = {R.id.layoutFacebookPage, R.id.txtPrivacyPolicy, R.id.layoutTwitter};
        String[] urls = {home.getString(R.string.facebookPage),
                "https://www.publisher.example/index.php/about-us/privacy-policy", "https://twitter.com/ExamplePublisher"};
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            // getNextStartedActivity consumes the intent, so each round sees only the intent
            // started by its own link.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    @Test
    public void unlicensedBannerFallsFromFacebookToAmazonToAdColony() {
        // the Facebook leg runs only in debug mode; otherwise AdColony is asked at once
        AdColony.setFillForTest(true);
        // Outside debug mode only AdColony is asked, so with AdColony alone filling, the first
        // child is its view.
        assertTrue(banners(openSettings().get()).getChildAt(0) instanceof AdColonyAdView);

        WpUtil.isDebugMode = true;
        Class<?>[] shown = {AdView.class, AdLayout.class, AdColonyAdView.class};
        // Each round lets exactly one network fill. Round 0 is Facebook, round 1 Amazon and round
        // 2 AdColony, and the view class expected in shown follows the same order.
        for (int fills = 0; fills < shown.length; fills++) {
            AudienceNetworkAds.setFillForTest(fills == 0);
            AdRegistration.setFillForTest(fills == 1);
            AdColony.setFillForTest(fills == 2);
            LinearLayout layout = banners(openSettings().get());
            // The newest child is checked, which is the banner added by the network that filled.
            View banner = layout.getChildAt(layout.getChildCount() - 1);
            assertEquals(shown[fills], banner.getClass());
            assertEquals(View.VISIBLE, layout.getVisibility());
        }
    }

    @Test
    public void interstitialCountdownFallsEachStartAndAsksTheNetworks() {
        IronSource.setFillForTest(true);
        // Showing once consumes any interstitial still marked ready, so isInterstitialReady below
        // reflects only this test.
        IronSource.showInterstitial(); // no ready ad left from elsewhere
        AdRegistration.setFillForTest(true);
        prefs.edit().putBoolean("ShowAmazonAds", true).commit();
        // The countdown in CountSettingShowAd must begin at 5, so each start lowers it by one: 4,
        // 3, 2, 1, then 0. At 0 it goes back to 5.
        for (int count = 4; count >= 0; count--) {
            openSettings();
            // Of the five starts, only the one that leaves the count at 2 finds an IronSource
            // interstitial ready.
            assertEquals(count == 2, IronSource.isInterstitialReady());
            // Advancing the main looper's clock by 700 ms runs delayed work, after which no
            // interstitial may be ready.
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            assertFalse(IronSource.isInterstitialReady());
            // at 0 the Amazon interstitial is shown, which starts the countdown again
            assertEquals(count == 0 ? 5 : count, prefs.getInt("CountSettingShowAd", -1));
        }
        // off Amazon the other networks are asked at 0, and the countdown starts again as well
        prefs.edit().putBoolean("ShowAmazonAds", false).commit();
        // Starting at 5, five starts lower the count to 4, 3, 2, 1 and 0, and the last start
        // resets it, so 5 is expected.
        for (int start = 0; start < 5; start++) openSettings();
        assertEquals(5, prefs.getInt("CountSettingShowAd", -1));
    }

    @Test
    public void licensedSettingsAskForNoAdAndHideAShownBanner() {
        AdRegistration.setFillForTest(true);
        prefs.edit().putBoolean("ShowAmazonAds", true).commit();
        ActivityController<SettingsActivity> controller = openSettings();
        View banner = banners(controller.get()).getChildAt(0);
        // With Amazon filling and ShowAmazonAds on, the first banner child is Amazon's AdLayout.
        assertTrue(banner instanceof AdLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        prefs.edit().putBoolean("islicensed", true).commit();
        // The licence flag is read again on resume, and the banner already shown must then be
        // hidden.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());

        SettingsActivity licensed = openSettings().get();
        assertEquals(0, banners(licensed).getChildCount());
        // A licensed start leaves the countdown alone: it stays at 4, from the single unlicensed
        // start above (5 to 4).
        assertEquals(4, prefs.getInt("CountSettingShowAd", -1));
    }
}
