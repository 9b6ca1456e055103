/*
 * Static key builders that work on a StringBuilder the caller supplies.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Builds the package-name keys that the wallpaper settings are stored under.
 */
public class PathStringHelper {

    public static int getPrefInt(Context context, StringBuilder sb, String suffix, SharedPreferences prefs, int defaultValue) {
        return prefs.getInt(join(sb, context.getPackageName(), suffix), defaultValue);
    }

    public static boolean matchesKey(Context context, StringBuilder sb, String suffix, String key) {
        return join(sb, context.getPackageName(), suffix).equals(key);
    }

    public static String join(StringBuilder sb, String separator, String name) {
        // Appends to sb and returns its whole contents, so a reused builder keeps growing;
        // newBuilder("a") joined with "p" and "_x" gives "ap_x". Pass a fresh builder for each
        // key.
        return sb.append(separator).append(name).toString();
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }
}
