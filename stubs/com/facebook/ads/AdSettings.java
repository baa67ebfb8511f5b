// Stand-in for the Facebook Audience Network SDK's AdSettings: global ad settings.
package com.facebook.ads;

public final class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    private AdSettings() {
    }

    // Accepted and ignored: the stand-in has no integration checks to report.
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
