/*
 * Guesses whether the app runs on an emulator by matching the build fingerprint and model strings.
 */
package unnamed;

import android.os.Build;

public class DeviceUtils {
    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
