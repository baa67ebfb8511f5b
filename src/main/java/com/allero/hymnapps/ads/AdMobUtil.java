/*
 * Logs a message when asked to initialize mobile ads and does nothing else.
 */
package com.allero.hymnapps.ads;

import android.app.Activity;
import android.util.Log;

public class AdMobUtil {

    public static void initializeMobileAds(Activity activity) {
        Log.d("AdMobUtil","initializeMobileAdsSDK() i now a stub no longer support");

    }
}
