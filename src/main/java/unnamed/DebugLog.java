/*
 * Passes a debug message to Android's log under the given tag.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
