/* Stand-in for the Google Consent SDK (com.google.ads.consent; no ad or location service here):
 * with no location service the user's region is unknown, so the consent entry is always offered.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
