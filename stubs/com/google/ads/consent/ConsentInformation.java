// Stand-in for the Google consent SDK's ConsentInformation: there is no consent server to ask.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    // With no consent server the request always fails, reported on the main thread.
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailedToUpdateConsentInfo("No consent server: consent information cannot be updated"));
    }

    // Whether the user is in the EEA or the location is unknown; here it is always unknown.
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
