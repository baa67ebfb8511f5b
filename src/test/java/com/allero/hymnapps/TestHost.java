package com.allero.hymnapps;

import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.allero.hymnapps.ads.WpUtil;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;

import app.favorites.FavoriteSong;

import static org.robolectric.Shadows.shadowOf;

/** The tests' side of the host: statics outlive a test class, so each test starts them afresh. */
public final class TestHost {
    private TestHost() {
    }

    /** Stores unpaid and empty, no ad fills, and WpUtil's flags as before the app's first start. */
    static void reset() {
        BillingClient.resetForTest();
        PurchasingService.resetForTest();
        AudienceNetworkAds.setFillForTest(false);
        AdRegistration.setFillForTest(false);
        AdColony.setFillForTest(false);
        IronSource.setFillForTest(false);
        WpUtil.isPro = false;
        WpUtil.isAmazonApp = false;
        WpUtil.isMusicEnabled = false;
        WpUtil.isDarkTheme = false;
        WpUtil.isDebugMode = false;
        WpUtil.isSubscriber = false;
        WpUtil.isInitialized = false;
        WpUtil.showToasts = false;
    }

    /** Runs what has been posted to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song with its number, title and path, as the lists build them. */
    public static FavoriteSong song(String number, String title, String path) {
        FavoriteSong song = new FavoriteSong();
        song.artist = number;
        song.title = title;
        song.subtitle = path;
        return song;
    }
}
