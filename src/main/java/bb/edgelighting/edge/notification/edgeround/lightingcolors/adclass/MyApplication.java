/*
 * Holds static banner helpers for the screens; every one of them ends in loadBanner.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.adclass;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

/**
 * The app's Application. Banner ads are not rebuilt here: each screen's banner loader leaves its
 * container empty.
 */
public class MyApplication extends Application {

    public static void loadBanner(Activity activity, FrameLayout container) {
        // Clearing the container leaves it empty, so a banner slot shows nothing.
        container.removeAllViews();
    }

    public static void loadBannerAd(Activity activity, FrameLayout container) {
        // The three entry points differ only in name and all behave alike.
        loadBanner(activity, container);
    }

    public static void loadAd(Activity activity, FrameLayout container) {
        loadBanner(activity, container);
    }

    public static void loadSettingsAd(Activity activity, FrameLayout container) {
        loadBanner(activity, container);
    }
}
