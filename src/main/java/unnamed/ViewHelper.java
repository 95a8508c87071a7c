/*
 * Sets elevation; ViewCompat handles older platforms.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewHelper {
    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
