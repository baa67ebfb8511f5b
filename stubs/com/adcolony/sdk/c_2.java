// Stand-in for the AdColony SDK's ad options (decompiled name c_2): per-request options.
package com.adcolony.sdk;

public class c_2 {
    private boolean confirmationDialog;

    public void a(boolean enabled) {
        confirmationDialog = enabled;
    }
}
