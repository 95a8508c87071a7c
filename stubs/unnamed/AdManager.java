/* Stand-in for the app's interstitial-ad helper over an ad SDK (no ad service here): shows no ad. */
package unnamed;

import android.app.Activity;

public class AdManager {
    /** How many interstitials were asked for. */
    public int interstitialCount;

    public AdManager(Activity activity) {
    }

    /** Counts the ad and runs afterAd at once, as when the ad is closed. */
    public void showInterstitialAd(ActionCallback afterAd) {
        interstitialCount++;
        if (afterAd != null) afterAd.onAction();
    }
}
