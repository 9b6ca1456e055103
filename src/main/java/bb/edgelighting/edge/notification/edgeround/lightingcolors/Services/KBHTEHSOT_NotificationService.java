/*
 * Rereads the settings for every posted notification and, when a rule matches, starts the lighting
 * service with ACTION_CHANGE_EDGE_TOOLS, which replaces any shown edge and restarts its timer.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.Services;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import database.AppDatabaseHelper;

import helper.ServiceLauncher;

import preferences.AppPrefs;

/**
 * Lights the edge for a posted notification: a call while the call switch is on, or any
 * notification of an app chosen in the app list while the notification switch is on.
 */
public class KBHTEHSOT_NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // Built per notification so each check sees the latest saved switches.
        AppPrefs prefs = new AppPrefs(this);
        if (!prefs.isEdgeEnabled()) {
            return;
        }
        // A notification with no category compares as false here rather than failing.
        boolean call = Notification.CATEGORY_CALL.equals(notification.getNotification().category);
        if ((call && prefs.isCallEnabled())
                || (prefs.isNotificationEnabled() && new AppDatabaseHelper(this).isChosen(notification.getPackageName()))) {
            Intent intent = new Intent(this, KBHTEHSOT_GalaxyLightingService.class);
            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
            ServiceLauncher.startService(intent, this);
        }
    }
}
