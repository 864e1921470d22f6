/* Stand-in for Google's consent library (not served): only the members the app calls. It knows no location, so the user counts as in the EEA or unknown, and the status, kept in the app's own preferences, starts UNKNOWN. */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
