/* Stand-in for Google's consent library (not served): only the members the app calls. It knows no location, so the user counts as in the EEA or unknown, and the status, kept in the app's own preferences, starts UNKNOWN. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String STATUS = "consent_status";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object per call, where the real method returns one shared instance; all of them
        // read the same preferences, so the status agrees.
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Answers at once with the stored status: there is no server to ask. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(STATUS, consentStatus.name()).apply();
    }

    public void reset() {
        prefs.edit().remove(STATUS).apply();
    }
}
