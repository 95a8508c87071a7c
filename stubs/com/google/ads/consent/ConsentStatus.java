/* Stand-in for the Google Consent SDK (com.google.ads.consent; no ad or location service here): the consent a user gave. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
