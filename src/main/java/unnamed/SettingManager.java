/*
 * Provides static reads and writes over one private SharedPreferences file, opened again through
 * prefs() on every call. Writes use apply(), which updates memory at once and saves to disk in the
 * background. Missing keys fall back to null for strings, 0 for numbers and false for flags. The
 * stored theme id also decides dark mode, and the stored user id alone decides whether someone is
 * signed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevio.radiorelax.model.ThemeModel;

/**
 * The app's stored settings (one SharedPreferences file).
 */
public class SettingManager {
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_THEME_NAME = "theme_name";
    private static final String KEY_GRAD_START = "grad_start_color";
    private static final String KEY_GRAD_END = "grad_end_color";
    private static final String KEY_GRAD_ORIENTATION = "grad_orientation";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_OFFLINE = "offline";
    private static final String KEY_MEMBER_LEVEL = "member_level";
    private static final String KEY_FAVORITE_FIRST = "favorite_first";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_AVATAR = "user_avatar";

    private static SharedPreferences prefs(Context context) {
        // Android returns the same preferences instance for the same name within a process, so
        // repeated calls share one in-memory copy.
        return context.getSharedPreferences("radio_settings", Context.MODE_PRIVATE);
    }

    /**
     * 0 (the default) takes the first theme of the server, -1 means no theme.
     */
    public static int getThemeId(Context context) {
        return prefs(context).getInt(KEY_THEME_ID, 0);
    }

    public static void saveTheme(Context context, ThemeModel model, String urlEndPoint) {
        // The id is stored with putInt, which matches the getInt in getThemeId.
        prefs(context).edit()
                .putInt(KEY_THEME_ID, (int) model.getId())
                .putString(KEY_THEME_NAME, model.getName())
                .putString(KEY_GRAD_START, model.getGradStartColor())
                .putString(KEY_GRAD_END, model.getGradEndColor())
                .putInt(KEY_GRAD_ORIENTATION, model.getGradOrientation())
                .apply();
    }

    public static String getThemeName(Context context) {
        return prefs(context).getString(KEY_THEME_NAME, null);
    }

    /**
     * Returns the same stored value as getThemeName.
     */
    public static String getThemeTitle(Context context) {
        return getThemeName(context);
    }

    public static String getGradStartColor(Context context) {
        return prefs(context).getString(KEY_GRAD_START, null);
    }

    public static String getGradEndColor(Context context) {
        return prefs(context).getString(KEY_GRAD_END, null);
    }

    public static int getGradOrientation(Context context) {
        return prefs(context).getInt(KEY_GRAD_ORIENTATION, 0);
    }

    public static boolean isDarkMode(Context context) {
        // Dark mode is an id comparison only, so saving any other theme turns it off.
        return getThemeId(context) == ThemeModel.DARK_THEME_ID;
    }

    public static boolean isOffline(Context context) {
        return prefs(context).getBoolean(KEY_OFFLINE, false);
    }

    public static long getLastUpdate(Context context) {
        // Returns 0 when nothing has been stored yet.
        return prefs(context).getLong(KEY_LAST_UPDATE, 0);
    }

    public static void setLastUpdate(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE, time).apply();
    }

    /**
     * Stores the signed-in user.
     */
    public static void saveUser(Context context, String userId, String userName, String avatarUrl) {
        // putString with null removes that key, so passing a null userId makes isSignedIn return
        // false.
        prefs(context).edit().putString(KEY_USER_ID, userId).putString(KEY_USER_NAME, userName)
                .putString(KEY_AVATAR, avatarUrl).apply();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static boolean isSignedIn(Context context) {
        // Only the id counts; a stored name or avatar without an id does not mean signed in.
        return getUserId(context) != null;
    }

    /**
     * The user's name, or with fallbackToId and no name, the user's id.
     */
    public static String getUserName(Context context, boolean fallbackToId) {
        String name = prefs(context).getString(KEY_USER_NAME, null);
        // With no name and fallbackToId true, the id is returned, which may itself be null; with
        // fallbackToId false, the result is null.
        return name == null && fallbackToId ? getUserId(context) : name;
    }

    public static String getAvatarUrl(Context context) {
        return prefs(context).getString(KEY_AVATAR, null);
    }

    /**
     * The purchased premium id is the member level (0: not a member).
     */
    public static void setPurchasedId(Context context, int id) {
        // The ids follow PremiumConstants.PREMIUM_IDS (1 to 3), read back by getMemberLevel.
        prefs(context).edit().putInt(KEY_MEMBER_LEVEL, id).apply();
    }

    public static int getMemberLevel(Context context) {
        return prefs(context).getInt(KEY_MEMBER_LEVEL, 0);
    }

    public static boolean isFavoriteFirst(Context context) {
        return prefs(context).getBoolean(KEY_FAVORITE_FIRST, false);
    }

    public static void setFavoriteFirst(Context context, boolean favoriteFirst) {
        prefs(context).edit().putBoolean(KEY_FAVORITE_FIRST, favoriteFirst).apply();
    }
}
