/*
 * Static helpers shared by screens and services: starting a service in the form the running API
 * level needs, testing notification access and testing for a network.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class ServiceLauncher {

    /**
     * From API 26 on a service started from the background must go to the foreground, so it is
     * started as a foreground service there.
     */
    public static void startService(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The started service must then call startForeground soon; the lighting service does
            // so first in onStartCommand.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Tells whether this app's notification access is granted. It opens nothing: the main screen
     * already sends the user to the settings screen.
     */
    public static boolean checkPermission(Activity activity) {
        String listeners = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        // The setting lists enabled listener components and is null when none is enabled, which
        // gives false; "pkg/.Services.KBHTEHSOT_NotificationService" contains "pkg".
        return listeners != null && listeners.contains(activity.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null and so false.
        return info != null && info.isConnected();
    }
}
