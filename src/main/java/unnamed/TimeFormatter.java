/*
 * Formats a duration, dropping leftover milliseconds.
 */
package unnamed;

import java.util.Locale;

public class TimeFormatter {
    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        // For example, 3725000 ms gives 3725 s, which becomes "1:02:05".
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
