/*
 * Robolectric tests that drive the lighting screen and the app list like a user. They then check
 * the stored settings, the rows in package_list and the action of each lighting-service start. The
 * screens, AppPrefs and AppDatabaseHelper share one application, so they see the same preference
 * file and database, and Robolectric gives each test a fresh one. The last test follows a whole
 * round trip: enabling notifications, opening the list for a result, ticking an app, returning the
 * count, and reopening the list to check that stored rows are read back.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_ApplistActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_LightingActivity;
import database.AppDatabaseHelper;
import preferences.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class LightingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPrefs prefs;

    @Before
    public void setUp() {
        // Lets any overlay-permission check pass, as if drawing over other apps were granted.
        ShadowSettings.setCanDrawOverlays(true);
        prefs = new AppPrefs(app);
        // Runs AsyncTask background work inline on the calling thread, so loads finish before the
        // next line; anything posted back to the main looper still waits for an idle call.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private KBHTEHSOT_LightingActivity open() {
        // setup() runs create, start, resume and visible, so listeners are attached before the
        // test touches any control.
        return Robolectric.buildActivity(KBHTEHSOT_LightingActivity.class).setup().get();
    }

    @Test
    public void eachControlStoresItsSettingAndStartsTheService() {
        final KBHTEHSOT_LightingActivity activity = open();
        // The switch both writes edge_switch_enable and starts the service with the tools action.
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", Screens.actionOf(() -> activity.enableSwitch.setChecked(true)));
        assertTrue(prefs.isEdgeEnabled());
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", Screens.actionOf(() -> activity.mixSwitch.setChecked(true)));
        assertTrue(prefs.isMixColorEnabled());
        // Mixing shows the second-colour row; choosing flashing below hides it again, since that
        // type draws only the first colour.
        assertEquals(View.VISIBLE, activity.color2Layout.getVisibility());

        assertEquals("ACTION_CHANGE_EDGE_TYPE", Screens.actionOf(() -> activity.lightingTypeGroup.check(R.id.rb_flashing)));
        // Flashing is stored as 2 and galaxy as 1, matching the service's test for type 1.
        assertEquals(2, prefs.preferences.getInt("key_current_edge_lighting_type", 0));
        assertEquals(View.GONE, activity.color2Layout.getVisibility());
        assertEquals("ACTION_CHANGE_EDGE_TYPE", Screens.actionOf(() -> activity.lightingTypeGroup.check(R.id.rb_galaxy)));
        assertEquals(1, prefs.preferences.getInt("key_current_edge_lighting_type", 0));

        assertEquals("ACTION_CHANGE_EDGE_TOOLS", Screens.actionOf(() -> {
            activity.singleColorCard.performClick();
            Screens.pickColor(0xFF00FF00);
        }));
        // Only the first colour's pick is checked for a service start; the second is checked for
        // its stored value alone.
        assertEquals(0xFF00FF00, prefs.preferences.getInt("key_current_edge_color", 0));
        activity.mixColorCard.performClick();
        Screens.pickColor(0xFF123456);
        assertEquals(0xFF123456, prefs.preferences.getInt("key_current_edge_color_2", 0));

        assertEquals("ACTION_CHANGE_EDGE_TOOLS", Screens.actionOf(() -> Screens.slide(activity.durationBar, 1500, activity.seekBarListener)));
        assertEquals(1500, prefs.preferences.getInt("key_current_edge_duration", 0));
        Screens.slide(activity.opacityBar, 100, activity.seekBarListener);
        // The opacity bar's 100 is stored as 120, so the stored alpha is derived from the bar
        // rather than copied.
        assertEquals(120, prefs.preferences.getInt("key_current_edge_alpha_color", 0));
        Screens.slide(activity.radiusBar, 7, activity.seekBarListener);
        assertEquals(7, prefs.preferences.getInt("key_edge_radius_round", 0));
        Screens.slide(activity.speedBar, 900, activity.seekBarListener);
        // Read through a fresh handle on the same file name, showing that the speed lands in the
        // file AppPrefs uses.
        assertEquals(900, app.getSharedPreferences("EdgeLightingPrefrences", 0).getInt("key_current_edge_speed", 0));
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", Screens.actionOf(() -> Screens.slide(activity.thicknessBar, 30, activity.seekBarListener)));
        assertEquals(30, prefs.getEdgeThickness());
        // a bar touched and let go without moving keeps its own value
        activity.seekBarListener.onStopTrackingTouch(activity.radiusBar);
        assertEquals(7, prefs.preferences.getInt("key_edge_radius_round", 0));
    }

    @Test
    public void barsStoreNothingWhileLightingIsOff() {
        KBHTEHSOT_LightingActivity activity = open();
        // Edge lighting is off by default, so the bar neither starts the service nor writes its
        // key.
        assertNull(Screens.serviceStartedBy(() -> Screens.slide(activity.durationBar, 1500, activity.seekBarListener)));
        assertFalse(prefs.preferences.contains("key_current_edge_duration"));
    }

    @Test
    public void callAndNotificationSwitchesNeedTheEdgeAndNotificationAccess() {
        KBHTEHSOT_LightingActivity activity = open();
        activity.notificationSwitch.setChecked(true);
        // With the edge off, each switch is turned back off at once.
        assertFalse(activity.notificationSwitch.isChecked());
        activity.callSwitch.setChecked(true);
        assertFalse(activity.callSwitch.isChecked());

        activity.enableSwitch.setChecked(true);
        activity.callSwitch.setChecked(true);
        // The edge is on but notification access is missing, so the call switch still stores
        // nothing.
        assertFalse(prefs.isCallEnabled());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Services.KBHTEHSOT_NotificationService");
        // Set to false first because setChecked calls the listener only on a real change, and the
        // switch may still show checked.
        activity.callSwitch.setChecked(false);
        activity.callSwitch.setChecked(true);
        assertTrue(prefs.isCallEnabled());

        // switching the edge off turns both off
        activity.enableSwitch.setChecked(false);
        assertFalse(activity.callSwitch.isChecked());
        // The stored flag follows the switch as well as the view.
        assertFalse(prefs.isCallEnabled());
    }

    /**
     * Builds a minimal launcher entry that the shadow PackageManager returns for the launcher
     * intent.
     */
    private static ResolveInfo launcherApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    private KBHTEHSOT_ApplistActivity openAppList() {
        KBHTEHSOT_ApplistActivity list = Robolectric.buildActivity(KBHTEHSOT_ApplistActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper, such as the result of its app
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the list at 480 × 800 makes RecyclerView create row views;
        // without it findViewHolderForAdapterPosition returns null.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 480, 800);
        return list;
    }

    private android.widget.CheckBox check(KBHTEHSOT_ApplistActivity list, int position) {
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(position);
        return row.itemView.findViewById(R.id.app_check);
    }

    @Test
    public void appListStoresLauncherAppsOnceAndCountsTheChosenOnes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        // Added out of order and with this app among them, so both filtering and sorting are
        // checked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, launcherApp("com.example.beta", "Beta"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, launcherApp(app.getPackageName(), "Edge Lighting"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, launcherApp("com.example.alpha", "Alpha"));

        // from the lighting screen: the notification switch shows the row that opens the list
        KBHTEHSOT_LightingActivity lighting = open();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Services.KBHTEHSOT_NotificationService");
        lighting.enableSwitch.setChecked(true);
        lighting.notificationSwitch.setChecked(true);
        assertEquals(View.VISIBLE, lighting.notificationLayout.getVisibility());
        assertTrue(prefs.isNotificationEnabled());
        lighting.notificationLayout.performClick();
        // The row opens the app list for a result under request code 563.
        assertEquals(563, shadowOf(lighting).getNextStartedActivityForResult().requestCode);

        KBHTEHSOT_ApplistActivity list = openAppList();
        // This app is left out, so two rows remain, sorted with Alpha first.
        assertEquals(2, list.appList.size());
        assertEquals("Alpha", list.appList.get(0).name);
        // New rows start unchosen, so the count is 0.
        assertEquals("Apps List (0)", list.headingText.getText().toString());
        // Position 1 is Beta; the click goes through AppListAdapter's listener, which writes
        // STATUS 0 and raises the count.
        check(list, 1).performClick();
        assertEquals("Apps List (1)", list.headingText.getText().toString());
        list.onBackPressed();
        // Back sets the list's result, and receiveResult delivers it to the lighting screen, which
        // shows the chosen count.
        Intent result = shadowOf(list).getResultIntent();
        shadowOf(lighting).receiveResult(new Intent(lighting, KBHTEHSOT_ApplistActivity.class), Activity.RESULT_OK, result);
        assertEquals("(1 apps selected)", lighting.selectedAppsText.getText().toString());

        // the next open reads the stored rows back
        KBHTEHSOT_ApplistActivity again = openAppList();
        // The rows are read back instead of being inserted again, so Beta is still chosen.
        assertEquals("Apps List (1)", again.headingText.getText().toString());
        assertTrue(check(again, 1).isChecked());
        check(again, 1).performClick();
        assertEquals("Apps List (0)", again.headingText.getText().toString());
        Cursor rows = new AppDatabaseHelper(app).getReadableDatabase().rawQuery("SELECT STATUS FROM package_list", null);
        // Still two rows, so the second open inserted nothing, and every STATUS is 1 once Beta is
        // unticked.
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            assertEquals(1, rows.getInt(0));
        }
        rows.close();
    }
}
