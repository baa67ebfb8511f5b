/*
 * Runs every purchase entry point of the app, in AboutActivity, the home store popup,
 * InAppBillingActivity and SongPickerActivity, while BillingClient.setPaidForTest decides whether
 * a purchase succeeds. The tests then read back what billing wrote: licence keys in the default
 * preferences, WpUtil.isPro and isMusicEnabled, the text on screen, log lines and the owned
 * purchases. TestHost.reset runs before each test, and TestHost.idle is called after each click so
 * billing callbacks posted to the main looper have run before asserting.
 */
package com.allero.hymnapps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.hymnapps.ads.InAppProduct;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.favorites.FavoriteSong;

import static com.allero.hymnapps.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases on Google Play through BillingHelper and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestHost.reset();
    }

    @Test
    public void unpaidPurchasesFailAndLeaveTheLicencesAlone() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        about.findViewById(R.id.imgPayAds).performClick();
        // clickInPopup reads the latest popup once, so both buttons are clicked on the same ads
        // popup.
        clickInPopup(R.id.butBuyRmAdsForEver, R.id.butRmAdsSubsc);
        about.findViewById(R.id.imgPayTunes).performClick();
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        idle();
        home.findViewById(R.id.butHomeStore).performClick();
        clickInPopup(R.id.butMusicAddon, R.id.butMusicSubsc);
        InAppBillingActivity buy = Robolectric.buildActivity(InAppBillingActivity.class,
                buyIntent(app.getString(R.string.skuHymnBook), "hlsheets001-license")).setup().get();
        idle();

        // contains, not just false, shows that a failed purchase writes no key at all.
        for (String key : new String[] {"islicensed", "validMusicLicense", "adsSubscription", "MusicSubscription", "hlsheets001-license"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertFalse(WpUtil.isPro || WpUtil.isMusicEnabled);
        // Three attempts come from About: the two popup buttons and imgPayTunes.
        assertEquals(3, logged("aboutActivity", "Purchase Failed 1"));
        assertEquals(1, logged("InAppBillingActivity", "purchaseFailed 1"));
        // Six is every attempt: the three from About, two from the home popup and one from the
        // billing screen.
        assertEquals(6, logged("BillingHelper", "failed: 1"));
        assertEquals(app.getString(R.string.pleaseWait), ((TextView) buy.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void paidPurchasesWriteTheLicencesAndTellTheScreen() {
        BillingClient.setPaidForTest(true);
        InAppBillingActivity buy = Robolectric.buildActivity(InAppBillingActivity.class,
                buyIntent(app.getString(R.string.skuHymnBook), "hlsheets001-license")).setup().get();
        idle();
        // The success text and the pressBack hint are joined by a newline.
        assertEquals(app.getString(R.string.purchaseSuccessMsg) + "\n" + app.getString(R.string.pressBack),
                ((TextView) buy.findViewById(R.id.textView1)).getText().toString());
        // The billing screen writes the key passed as settingKey, here hlsheets001-license.
        assertTrue(prefs().getBoolean("hlsheets001-license", false));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        about.findViewById(R.id.imgPayAds).performClick();
        clickInPopup(R.id.butBuyRmAdsForEver);
        assertTrue(prefs().getBoolean("islicensed", false));
        assertTrue(WpUtil.isPro);
        // A licence for removing ads hides the native ad layout right away.
        assertEquals(View.GONE, about.findViewById(R.id.layout_home_native_ads).getVisibility());
        List<Purchase> owned = owned();
        // The two owned purchases are the hymn book and remove ads, and each must be acknowledged.
        assertEquals(2, owned.size());
        for (Purchase purchase : owned) assertTrue(purchase.isAcknowledged());

        // owning remove ads, an unpaid music attempt that reads it back licenses no music
        BillingClient.setPaidForTest(false);
        InAppBillingActivity music = Robolectric.buildActivity(InAppBillingActivity.class,
                buyIntent(app.getString(R.string.skuMusicId), "validMusicLicense")).setup().get();
        idle();
        // contains is false, so the owned remove-ads purchase read back wrote no music key.
        assertFalse(prefs().contains("validMusicLicense"));
        assertEquals(app.getString(R.string.pleaseWait), ((TextView) music.findViewById(R.id.textView1)).getText().toString());
        // Paid mode is turned back on so the music bought from the song list below succeeds.
        BillingClient.setPaidForTest(true);

        ArrayList<FavoriteSong> songs = new ArrayList<>();
        for (String title : new String[] {"Morning Praise", "Evening Rest"}) {
            FavoriteSong song = new FavoriteSong();
            song.title = title;
            songs.add(song);
        }
        Intent list = new Intent(app, SongPickerActivity.class).putExtra("songList", songs);
        SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class, list).setup().get();
        idle();
        picker.findViewById(R.id.imgButExit).performClick();
        // Without a music licence the music button asks to buy, and yes starts the purchase.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("validMusicLicense", false));
        assertTrue(WpUtil.isMusicEnabled);
        // the pending music download goes on: these songs have no music to fetch
        assertEquals(app.getString(R.string.nothingToDownloadMsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionsGiveTheSameLicencesAndAnOwnedOneReadBackLicensesNoOtherPurchase() {
        BillingClient.setPaidForTest(true);
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        idle();
        home.findViewById(R.id.butHomeStore).performClick();
        // A single subscription sets both the music licence and the subscription key.
        clickInPopup(R.id.butMusicSubsc);
        assertTrue(prefs().getBoolean("validMusicLicense", false));
        assertTrue(prefs().getBoolean("MusicSubscription", false));

        // About reads the owned music subscription back on resume while an unpaid ads purchase is
        // under way: the ads stay unlicensed
        BillingClient.setPaidForTest(false);
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        idle();
        about.get().findViewById(R.id.imgPayAds).performClick();
        // Here the click is made without clickInPopup, which would idle, so the purchase is still
        // under way when About pauses and resumes.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.butBuyRmAdsForEver).performClick();
        about.pause().resume();
        idle();
        assertFalse(prefs().getBoolean("islicensed", false));

        BillingClient.setPaidForTest(true);
        about.get().findViewById(R.id.imgPayAds).performClick();
        clickInPopup(R.id.butRmAdsSubsc);
        assertTrue(prefs().getBoolean("islicensed", false));
        assertTrue(prefs().getBoolean("adsSubscription", false));
        assertEquals(View.GONE, about.get().findViewById(R.id.layout_home_native_ads).getVisibility());
    }

    private Intent buyIntent(String sku, String settingKey) {
        // The product is a managed item with the given SKU and R.string.Buy as its label.
        InAppProduct product = new InAppProduct(sku, R.string.Buy, InAppProduct.ProductType.MANAGED);
        // settingValue true is written under settingKey when the purchase succeeds.
        return new Intent(app, InAppBillingActivity.class).putExtra("Catalog", product)
                .putExtra("settingKey", settingKey).putExtra("settingValue", true);
    }

    private void clickInPopup(int... buttons) {
        // The popup is looked up once, before any click, so every button id must be in that one
        // popup.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        for (int id : buttons) {
            popup.findViewById(id).performClick();
            idle();
        }
    }

    private List<Purchase> owned() {
        List<Purchase> found = new ArrayList<>();
        // A new client queries in-app purchases, and the callback adds whatever comes back to
        // found.
        BillingClient.newBuilder(app).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> found.addAll(list));
        // Idling lets the query callback posted to the main looper fill found before it is
        // returned.
        idle();
        return found;
    }

    private long logged(String tag, String text) {
        // Counts log entries for the tag whose message contains the text, over everything logged
        // so far in the test.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

}
