/*
 * Exercises AboutActivity under Robolectric: its promo list and store links, the remove-ads and
 * music purchase buttons, the banner fallback chain and the interstitial countdown kept in default
 * preferences. Each test starts from TestHost.reset and a home activity. It then opens About
 * through openAbout, so queued main-looper work such as ad loads has run before anything is
 * asserted. Billing and ad fills are switched on per test through the libraries' test hooks. The
 * @After method waits out the delayed interstitial check so that check cannot run inside the next
 * test.
 */
package com.allero.hymnapps;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.android.billingclient.api.BillingClient;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.download.PromoInfo;

import static com.allero.hymnapps.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.reset();
        // the home screen sets up the remote config the ads read
        Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The interstitial check fires on real time about 900 ms after About starts. Sleeping 1.5 s
     * and then idling lets it post and finish inside this test.
     */
    @After
    public void letTheDelayedInterstitialCheckEnd() throws InterruptedException {
        Thread.sleep(1500);
        idle();
    }


    private AboutActivity openAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        return about;
    }

    /**
     * Returns the data URI of the intent the click started; reading it removes that intent from
     * the shadow's queue.
     */
    private String clickAndGetUrl(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity().getDataString();
    }

    @Test
    public void promoListRateAndOtherAppsOpenTheStore() {
        AboutActivity about = openAbout();
        ListView apps = about.findViewById(R.id.listViewApps);
        // The two promo entries come from the test setup. Clicking the second row opens the store
        // page for that entry's package.
        assertEquals(2, apps.getAdapter().getCount());
        PromoInfo first = (PromoInfo) apps.getAdapter().getItem(0);
        assertEquals("Bible Companion", first.title);
        assertEquals("com.example.biblecompanion", first.packageName);
        View row = apps.getAdapter().getView(1, null, apps);
        assertEquals("Daily Devotions", ((TextView) row.findViewById(R.id.promoTitle)).getText().toString());

        apps.performItemClick(row, 1, 0);
        assertEquals("market://details?id=com.example.devotions", shadowOf(about).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=com.allero.sladlfoi", clickAndGetUrl(about, R.id.imgButRateme));
        assertEquals("market://search?q=pub:ExampleDeveloper", clickAndGetUrl(about, R.id.imgAboutOtherApps));
    }

    @Test
    public void removeAdsPopupShowsPricesAndOwnedAndBuys() {
        // A price saved under the product id becomes the buy label. The adsSubscription flag marks
        // the yearly button as owned and disables it.
        prefs.edit().putString("hlnoads001", "$2.99").putBoolean("adsSubscription", true).commit();
        BillingClient.setPaidForTest(true);
        AboutActivity about = openAbout();
        about.findViewById(R.id.imgPayAds).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button forever = popup.getContentView().findViewById(R.id.butBuyRmAdsForEver);
        Button yearly = popup.getContentView().findViewById(R.id.butRmAdsSubsc);
        assertEquals("$2.99 Buy", forever.getText().toString());
        assertEquals("Owned", yearly.getText().toString());
        assertFalse(yearly.isEnabled());

        // With billing set to pay, the one-time purchase sets islicensed and WpUtil.isPro and
        // hides the ad area at once.
        forever.performClick();
        idle();
        assertTrue(prefs.getBoolean("islicensed", false));
        assertTrue(WpUtil.isPro);
        assertEquals(View.GONE, about.findViewById(R.id.layout_home_native_ads).getVisibility());
    }

    @Test
    public void musicButtonBuysOrSaysTheLicenceIsValid() {
        BillingClient.setPaidForTest(true);
        openAbout().findViewById(R.id.imgPayTunes).performClick();
        idle();
        assertTrue(prefs.getBoolean("validMusicLicense", false));

        // A second About reads the saved music licence, so its button shows a toast instead of
        // buying and is disabled after the click.
        View music = openAbout().findViewById(R.id.imgPayTunes);
        music.performClick();
        assertEquals("You already own this add-on.", ShadowToast.getTextOfLatestToast());
        assertFalse(music.isEnabled());
    }

    @Test
    public void unlicensedBannerRunsFacebookThenAmazonOrAdColonyThenIronSource() {
        AdRegistration.setFillForTest(true);
        LinearLayout layout = openAbout().findViewById(R.id.layout_home_native_ads);
        // With only Amazon set to fill, the banner chain ends with an AdLayout as the layout's
        // last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdLayout);

        // the Amazon-ads setting turns to AdColony, then ironSource when AdColony does not fill
        prefs.edit().putBoolean("ShowAmazonAds", true).commit();
        IronSource.setFillForTest(true);
        layout = openAbout().findViewById(R.id.layout_home_native_ads);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof IronSourceBannerLayout);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void interstitialCountdownTriesIronSourceAt2AndTheNetworksBelow1() throws InterruptedException {
        IronSource.setFillForTest(true);
        prefs.edit().putInt("CountAboutShowAd", 3).commit();
        openAbout(); // the start takes it to 2
        // At count 2, ironSource loads an interstitial at once; 700 ms of main-looper time later
        // it is no longer ready.
        assertTrue(IronSource.isInterstitialReady());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertFalse(IronSource.isInterstitialReady());
        // 900 ms after the start the due check takes it to 1
        for (int i = 0; i < 60 && prefs.getInt("CountAboutShowAd", -1) != 1; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, prefs.getInt("CountAboutShowAd", -1));

        openAbout();
        // Opening again from 1 leaves the count at 4, not 0, so running below 1 starts the
        // countdown over.
        assertEquals(4, prefs.getInt("CountAboutShowAd", -1));
    }

    @Test
    public void licensedAboutShowsNoAdAndHidesAShownOneOnResume() {
        AdRegistration.setFillForTest(true);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        idle();
        LinearLayout layout = controller.get().findViewById(R.id.layout_home_native_ads);
        assertTrue(layout.getChildAt(0) instanceof AdLayout);
        prefs.edit().putBoolean("islicensed", true).commit();
        // The licence is read again on resume, so an ad already on screen is hidden without
        // rebuilding the activity.
        controller.pause().resume();
        assertEquals(View.GONE, layout.getVisibility());

        prefs.edit().remove("CountAboutShowAd").commit();
        AboutActivity licensed = openAbout();
        assertEquals(0, ((LinearLayout) licensed.findViewById(R.id.layout_home_native_ads)).getChildCount());
        licensed.findViewById(R.id.imgPayAds).performClick();
        // A licensed About neither counts toward the interstitial nor opens the remove-ads popup.
        assertFalse(prefs.contains("CountAboutShowAd"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
