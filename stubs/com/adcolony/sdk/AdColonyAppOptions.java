// Stand-in for the AdColony SDK's AdColonyAppOptions: privacy settings passed to configure.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private boolean gdprRequired;
    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public void setGDPRRequired(boolean required) {
        gdprRequired = required;
    }

    public void setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
    }

    public void setPrivacyConsentString(String framework, String consent) {
        consentStrings.put(framework, consent);
    }

    // The GDPR consent string, or "" when none was set.
    public String getGDPRConsentString() {
        return consentStrings.getOrDefault("GDPR", "");
    }
}
