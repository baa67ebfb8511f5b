// Stand-in for the AdColony SDK's app options (decompiled name g): privacy settings passed to
// configure.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class g {
    private boolean gdprRequired;
    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public void o(boolean required) {
        gdprRequired = required;
    }

    public void t(String framework, boolean required) {
        frameworkRequired.put(framework, required);
    }

    public void s(String framework, String consent) {
        consentStrings.put(framework, consent);
    }

    // The GDPR consent string, or "" when none was set.
    public String i() {
        return consentStrings.getOrDefault("GDPR", "");
    }
}
