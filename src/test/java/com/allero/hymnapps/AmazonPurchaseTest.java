/*
 * Drives the Amazon purchase paths of AboutActivity, InAppBillingActivity and the home store popup
 * with the static WpUtil.isAmazonApp flag on. It checks the dialogs, toasts, preference keys and
 * static licence flags that each outcome leaves. PurchasingService's test hooks set the signed-in
 * user, product prices, whether purchases pay, and revocations. Helpers open activities, click
 * popup buttons and idle the main looper, so purchase callbacks have been delivered before
 * anything is asserted.
 */
package com.allero.hymnapps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.amazon.device.iap.PurchasingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.allero.hymnapps.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases on the Amazon Appstore through AmazonBillingController and the IAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestHost.reset();
        WpUtil.isAmazonApp = true;
    }

    /**
     * isAmazonApp is static, so it is reset after each test to keep other test classes on the
     * Google Play path.
     */
    @After
    public void backToGooglePlay() {
        WpUtil.isAmazonApp = false;
    }

    @Test
    public void unpaidPurchasesShowTheFailure() {
        // With no user signed in and no payment, both the remove-ads popup and the music screen
        // end in the failure dialog and write no licence.
        AboutActivity about = about().get();
        about.findViewById(R.id.imgPayAds).performClick();
        clickInPopup(R.id.butBuyRmAdsForEver);
        assertDialog(app.getString(R.string.purchaseHasFailedMsg));

        InAppBillingActivity buy = buyMusic(about);
        assertDialog(app.getString(R.string.purchaseHasFailedMsg));
        // On failure the music screen keeps its waiting text instead of showing the success
        // message.
        assertEquals(app.getString(R.string.pleaseWait), ((TextView) buy.findViewById(R.id.textView1)).getText().toString());
        assertFalse(prefs().contains("islicensed") || prefs().contains("validMusicLicense"));
        assertFalse(WpUtil.isPro || WpUtil.isMusicEnabled);
    }

    @Test
    public void paidPurchasesSaveTheLicenceAndShowTheirDialogs() {
        PurchasingService.signInForTest("amzn1");
        PurchasingService.addProductForTest("hlnoads001", "0.99");
        PurchasingService.setPaidForTest(true);
        AboutActivity about = about().get();
        idle();
        // Opening About and idling fetches Amazon prices and saves each one under its product id.
        assertEquals("0.99", prefs().getString("hlnoads001", null));

        about.findViewById(R.id.imgPayAds).performClick();
        assertEquals("0.99 Buy", ((Button) popup().findViewById(R.id.butBuyRmAdsForEver)).getText().toString());
        clickInPopup(R.id.butBuyRmAdsForEver);
        assertDialog(app.getString(R.string.purchaseSuccessMsg));
        assertTrue(prefs().getBoolean("islicensed", false));
        // Besides islicensed, the purchase is stored under the user id followed by the sku, here
        // amzn1 plus hlnoads001.
        assertTrue(prefs().getBoolean("amzn1hlnoads001", false));
        assertTrue(WpUtil.isPro);
        assertEquals(View.GONE, about.findViewById(R.id.layout_home_native_ads).getVisibility());

        // owning remove ads, an unpaid music attempt licenses no music when the owned one is read back
        PurchasingService.setPaidForTest(false);
        buyMusic(about);
        assertDialog(app.getString(R.string.purchaseHasFailedMsg));
        assertFalse(prefs().contains("validMusicLicense"));
        PurchasingService.setPaidForTest(true);

        InAppBillingActivity buy = buyMusic(about);
        assertDialog(app.getString(R.string.purchaseSuccessMsg));
        // A successful music purchase replaces the waiting text with the success message, with the
        // press-back hint on a second line.
        assertEquals(app.getString(R.string.purchaseSuccessMsg) + "\n" + app.getString(R.string.pressBack),
                ((TextView) buy.findViewById(R.id.textView1)).getText().toString());
        assertTrue(prefs().getBoolean("validMusicLicense", false));
        assertTrue(prefs().getBoolean("amzn1hlmusic001", false));
        assertTrue(WpUtil.isMusicEnabled);

        // Starting the purchase screen again with the same intent finds the item already owned and
        // reports it as restored.
        Robolectric.buildActivity(InAppBillingActivity.class, buy.getIntent()).setup();
        idle();
        assertDialog(app.getString(R.string.purchaseRestored));
    }

    @Test
    public void aSubscriptionGivesTheMusicLicenceAndItsRevocationClearsIt() {
        PurchasingService.signInForTest("amzn1");
        PurchasingService.setPaidForTest(true);
        ActivityController<AboutActivity> about = about();
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        WpUtil.isAmazonApp = true;
        home.findViewById(R.id.butHomeStore).performClick();
        clickInPopup(R.id.butMusicSubsc);
        assertTrue(prefs().getBoolean("validMusicLicense", false));
        assertTrue(prefs().getBoolean("MusicSubscription", false));
        assertTrue(WpUtil.isMusicEnabled);

        PurchasingService.revokeForTest("hlmusic_yearly");
        // After the yearly subscription is revoked, resuming About drops the music licence, the
        // subscription flag and the per-user key, and shows a revocation toast.
        about.pause().resume();
        idle();
        assertFalse(prefs().getBoolean("validMusicLicense", true));
        assertFalse(prefs().contains("MusicSubscription"));
        assertFalse(prefs().getBoolean("amzn1hlmusic_yearly", true));
        assertFalse(WpUtil.isMusicEnabled);
        assertEquals(app.getString(R.string.purchaseRevoked), ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<AboutActivity> about() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        idle();
        return about;
    }

    /** About's music button on Amazon opens InAppBillingActivity, which buys at once. */
    private InAppBillingActivity buyMusic(AboutActivity about) {
        about.findViewById(R.id.imgPayTunes).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        // Building the activity from the intent the click started is what runs the purchase;
        // idling then delivers its result.
        InAppBillingActivity buy = Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
        idle();
        return buy;
    }

    private void assertDialog(String message) {
        // Only the message of the most recent alert dialog is compared, so earlier dialogs in the
        // same test do not matter.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void clickInPopup(int button) {
        // Idles after the click so billing results posted to the main looper are handled before
        // the caller asserts.
        popup().findViewById(button).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

}
