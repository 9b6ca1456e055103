/*
 * A launcher entry that forwards at once to the main screen, plus a static Config whose getters
 * return fixed strings.
 */
package com.edge.notify.colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_MainActivity;

/**
 * The program's start: it opens the main screen and finishes.
 */
public class LauncherActivity extends Activity {
    /**
     * Set here rather than in onCreate, so the main screen also finds it when Android re-creates
     * that screen alone.
     */
    public static final Config config = new Config();

    public static class Config {
        // The ad unit ids are handed only to the ad stand-ins in stubs/, which never load an ad.
        public String getAdMobInter() {
            return "admob-interstitial";
        }

        public String getFbInter() {
            return "facebook-interstitial";
        }

        /**
         * Returns a fixed web address for a store search.
         */
        public String getMoreapp() {
            return "https://play.google.com/store/search?q=edge%20lighting&c=apps";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, KBHTEHSOT_MainActivity.class));
        // Finishing right after the start means back from the main screen does not return to this
        // empty screen.
        finish();
    }
}
