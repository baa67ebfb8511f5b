// Stand-in for the AdColony SDK's AdColonyAdOptions: per-request options.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    private boolean confirmationDialog;

    public void enableConfirmationDialog(boolean enabled) {
        confirmationDialog = enabled;
    }
}
