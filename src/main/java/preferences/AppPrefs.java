/*
 * Reads and writes one private SharedPreferences file. Getters supply fixed defaults for keys
 * never written, so on a fresh install edge lighting, calls, notifications and corners are all
 * off. Other classes read keys on preferences directly, so the key names here and there must
 * match.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lighting and rounded-corner settings, kept in the "EdgeLightingPrefrences" file. Callers
 * write through the shared editor and read through the getters.
 */
public class AppPrefs {
    public SharedPreferences preferences;
    /**
     * One editor per instance; apply makes the values readable at once and writes them to disk in
     * the background.
     */
    public SharedPreferences.Editor editor;
    /**
     * True until the app list has stored the installed apps once.
     */
    public String firstLaunchKey = "key_first_launch";

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getEdgeThickness() {
        return preferences.getInt("key_current_edge_thick", 10);
    }

    public boolean isEdgeEnabled() {
        return preferences.getBoolean("edge_switch_enable", false);
    }

    public boolean isMixColorEnabled() {
        return preferences.getBoolean("key_edge_mix_color", false);
    }

    public void setCallEnabled(boolean enabled) {
        editor.putBoolean("key_call_enable", enabled);
        editor.apply();
    }

    public boolean isCallEnabled() {
        return preferences.getBoolean("key_call_enable", false);
    }

    public void setNotificationEnabled(boolean enabled) {
        editor.putBoolean("key_notification_enable", enabled);
        editor.apply();
    }

    public boolean isNotificationEnabled() {
        return preferences.getBoolean("key_notification_enable", false);
    }

    // The corners default to opaque black, the screen filter to a light amber tint.
    public int getRoundColor() {
        return preferences.getInt("key_color_round", 0xFF000000);
    }

    public int getFilterColor() {
        return preferences.getInt("key_color_screen_round", 0xFFFF9800);
    }

    public int getRadius() {
        // In dp; the corner overlay multiplies it by the screen density.
        return preferences.getInt("key_radius_round", 15);
    }

    public int getOpacity() {
        // Ranges from 0 to 255 and is joined to the colour by withAlpha; 255 is opaque.
        return preferences.getInt("key_opacity_round", 255);
    }

    public int getFilterOpacity() {
        // 40 of 255 is about 16 percent.
        return preferences.getInt("key_opacity_screen_round", 40);
    }

    public boolean isRoundEnabled() {
        return preferences.getBoolean("round_corner_switch_enable", false);
    }
}
