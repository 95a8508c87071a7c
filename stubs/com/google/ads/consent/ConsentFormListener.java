/* Stand-in for the Google Consent SDK (com.google.ads.consent; no ad or location service here): what the consent form reports. */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
