/*
 * Builds a Google consent form offering personalized ads, non-personalized ads or an ad-free
 * choice. It loads the form and shows it as soon as loading finishes. When the form closes with
 * the ad-free choice, onAdFree runs.
 */
package unnamed;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.URL;

/**
 * Shows the ad-consent form; its "ad-free" answer runs onAdFree.
 */
public class GDPRManager {
    private static GDPRManager instance;
    /**
     * The latest form built; the loaded callback shows whichever form this field holds at that
     * moment.
     */
    private ConsentForm form;

    public static GDPRManager getInstance() {
        if (instance == null) {
            instance = new GDPRManager();
        }
        return instance;
    }

    public void showConsentForm(Activity activity, ConsentFormListener listener, ActionCallback onAdFree) {
        try {
            form = new ConsentForm.Builder(activity, new URL("https://radio-app.example/privacy-policy/"))
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            form.show();
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                            // userPrefersAdFree is a Boolean that may be null; comparing it with
                            // Boolean.TRUE treats null as false.
                            if (Boolean.TRUE.equals(userPrefersAdFree) && onAdFree != null) {
                                onAdFree.onAction();
                            }
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            form.load();
        } catch (Exception e) {
            // Failures, such as a malformed URL or a build error, are only printed, and no form
            // appears.
            e.printStackTrace();
        }
    }
}
