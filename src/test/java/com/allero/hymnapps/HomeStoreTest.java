/*
 * Checks the home screen's store popup and two smaller public entry points. Prices come from
 * preferences keyed by SKU and show as "<price> Buy". With paid billing, each button writes its
 * own licence; with all licences set, every button shows "Owned" and is disabled. The last test
 * only needs WpUtil.buildConsentForm to return a form and GifView to lay out and draw without
 * throwing.
 */
package com.allero.hymnapps;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.GifView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStoreTest {
    private WorshipandPraisesActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.reset();
        home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(home);
    }

    private PopupWindow openStore() {
        home.findViewById(R.id.butHomeStore).performClick();
        // Takes the popup that the click just showed from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void addonsPopupShowsPricesAndOwnedAndEachButtonBuys() {
        // The four arrays are parallel, so index i ties a button to its SKU, its price and its
        // licence key.
        int[] buttons = {R.id.butBuyRmAdsForEver, R.id.butRmAdsSubsc, R.id.butMusicAddon, R.id.butMusicSubsc};
        String[] skus = {"hlnoads001", "hlnoads_yearly", "hlmusic001", "hlmusic_yearly"};
        String[] licences = {"islicensed", "adsSubscription", "validMusicLicense", "MusicSubscription"};
        BillingClient.setPaidForTest(true);
        for (int i = 0; i < skus.length; i++) {
            // For example, i = 2 stores "$2.99" under hlmusic001, so butMusicAddon must read
            // "$2.99 Buy" and, once clicked, set validMusicLicense.
            prefs.edit().putString(skus[i], "$" + i + ".99").commit();
        }
        // The popup is opened once; button texts are set then, so clearing the preferences later
        // does not change them.
        View store = openStore().getContentView();
        for (int i = 0; i < buttons.length; i++) {
            Button button = store.findViewById(buttons[i]);
            assertEquals("$" + i + ".99 Buy", button.getText().toString());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(licences[i], prefs.getBoolean(licences[i], false));
            // Clearing after each purchase keeps one button's licence from satisfying the next
            // check.
            prefs.edit().clear().commit();
        }

        for (String licence : licences) {
            // With every licence already set, the reopened popup must mark each button as owned.
            prefs.edit().putBoolean(licence, true).commit();
        }
        PopupWindow popup = openStore();
        for (int id : buttons) {
            Button button = popup.getContentView().findViewById(id);
            assertEquals("Owned", button.getText().toString());
            assertFalse(button.isEnabled());
        }
        popup.getContentView().findViewById(R.id.butPopupDismiss).performClick();
        // The dismiss button closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void consentFormAndGifViewAreBuiltFromTheirPublicCalls() {
        assertNotNull(WpUtil.buildConsentForm(home));
        // Robolectric's legacy graphics have no GIF decoder, so this draws nothing, and must not fail
        GifView gif = new GifView(home, R.raw.praise_anim);
        // Laying out at 32 by 32 gives the view a size, so draw has bounds to work with.
        gif.layout(0, 0, 32, 32);
        gif.draw(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
    }
}
