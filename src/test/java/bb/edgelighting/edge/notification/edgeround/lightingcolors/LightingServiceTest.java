/*
 * Drives the lighting service the way the app's screens and notification listener would start it,
 * then reads back the windows it adds and samples their pixels. Each test either captures the
 * start intent that a user action produces through Screens.serviceStartedBy, or writes preferences
 * directly and builds an action intent; run then hands that intent to one service instance.
 * Preferences written through prefs before run are what each test expects the service to read.
 * Timed behaviour is advanced by idling the main looper, and the pixel reads depend on native
 * graphics mode.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_GalaxyLightingService;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_NotificationService;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_LightingActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_RoundViewActivity;
import database.AppDatabaseHelper;
import model.AppInfo;
import preferences.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightingServiceTest {
    /**
     * Robolectric gives each test a fresh application, so preferences, windows and recorded starts
     * do not carry from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = new AppPrefs(app);
    /**
     * Created lazily by run and then kept, so a second start reaches the same instance, as a
     * repeated onStartCommand would on a running service.
     */
    private KBHTEHSOT_GalaxyLightingService service;

    @Before
    public void setUp() {
        // Drawing over other apps counts as allowed in every test here; RoundViewActivityTest
        // covers the case where it is not.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the service start as Android would, on one service that lives through the test. */
    private void run(Intent start) {
        if (service == null) {
            // create() runs onCreate once with the first intent; later calls skip this, so
            // anything an earlier start set up, such as a shown overlay, is still there.
            service = Robolectric.buildService(KBHTEHSOT_GalaxyLightingService.class, start).create().get();
        }
        // Called directly so that every start, the first included, receives the given intent, with
        // flags 0 and start id 1.
        service.onStartCommand(start, 0, 1);
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // the service's own windows, not those of the screens
        List<View> views = new ArrayList<>();
        // The shadow window manager records every view added in the process, so windows of screens
        // built in the same test are listed as well.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only views whose class is nested in the service class are kept; an activity's decor
            // view fails this check and is skipped.
            if (view.getClass().getEnclosingClass() == KBHTEHSOT_GalaxyLightingService.class) {
                views.add(view);
            }
        }
        return views;
    }

    /** Colour channels match but for the rounding of a translucent pixel. */
    private static void assertRgb(int expected, int pixel) {
        // Checks blue, green and red at shifts 0, 8 and 16 and never alpha; each channel may be
        // off by up to 2, so an expected 0xFF passes against 0xFD but not 0xFC. The hex pixel is
        // the failure message.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (expected >> shift) & 0xFF, (pixel >> shift) & 0xFF, 2);
        }
    }

    @Test
    public void lightingScreenChangeShowsTheEdgeInTheChosenColourForTheDuration() {
        // setup() runs create, start and resume, so the screen's views and listeners exist before
        // they are touched.
        KBHTEHSOT_LightingActivity activity = Robolectric.buildActivity(KBHTEHSOT_LightingActivity.class).setup().get();
        // Switched on before the capture begins; serviceStartedBy clears earlier starts, so only
        // the start made by the colour pick is returned.
        activity.enableSwitch.setChecked(true);
        // 2000 here matches the 2000 ms the looper is idled below, so the overlay must last
        // exactly that long.
        Screens.slide(activity.durationBar, 2000, activity.seekBarListener);
        run(Screens.serviceStartedBy(() -> {
            activity.singleColorCard.performClick();
            Screens.pickColor(0xFF00FF00);
        }));
        // A recorded foreground notification shows that the service called startForeground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, overlays().size());
        // In the 200 by 400 drawing, x = 2 falls on the left edge strip and x = 100 in the middle.
        Bitmap edge = Screens.draw(overlays().get(0), 200, 400);
        assertRgb(0x00FF00, edge.getPixel(2, 200));
        assertEquals(200, Color.alpha(edge.getPixel(2, 200)));
        // The middle stays fully transparent, so only the border is drawn.
        assertEquals(0, Color.alpha(edge.getPixel(100, 200)));

        // Advancing the looper by the chosen duration fires the timed removal; the overlay must be
        // gone and the service stopped by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void edgeStaysOffWhileDisabled() {
        // No preferences are written, so the edge switch keeps its default and the service is
        // expected to show nothing and stop itself.
        Intent start = new Intent(app, KBHTEHSOT_GalaxyLightingService.class).setAction("ACTION_CHANGE_EDGE_TOOLS");
        run(start);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void galaxyMixesTheSecondColourOnlyWhenMixIsOn() {
        // Red first colour, blue second and full alpha, with the mix flag left unset.
        prefs.editor.putBoolean("edge_switch_enable", true).putInt("key_current_edge_color", Color.RED)
                .putInt("key_current_edge_color_2", Color.BLUE).putInt("key_current_edge_alpha_color", 255).apply();
        Intent start = new Intent(app, KBHTEHSOT_GalaxyLightingService.class).setAction("ACTION_CHANGE_EDGE_TYPE");
        run(start);
        // the sweep runs red to blue to red round the centre; straight right of it stays red
        assertRgb(0xFF0000, Screens.draw(overlays().get(0), 200, 400).getPixel(197, 200));
        // Without mix the left edge is red as well, so the second colour does not appear anywhere.
        assertRgb(0xFF0000, Screens.draw(overlays().get(0), 200, 400).getPixel(2, 200));
        // The same intent is sent again to the same instance; one overlay afterwards shows that
        // the restart replaces the window rather than adding one.
        prefs.editor.putBoolean("key_edge_mix_color", true).apply();
        run(start);
        assertEquals(1, overlays().size());
        assertRgb(0x0000FF, Screens.draw(overlays().get(0), 200, 400).getPixel(2, 200));
    }

    @Test
    public void flashingBlinksTheFirstColour() {
        prefs.editor.putBoolean("edge_switch_enable", true).putInt("key_current_edge_lighting_type", 2)
                .putInt("key_current_edge_color", Color.GREEN).putInt("key_current_edge_speed", 1100).apply();
        run(new Intent(app, KBHTEHSOT_GalaxyLightingService.class).setAction("ACTION_CHANGE_EDGE_TYPE"));
        // The same view object is drawn before and after time passes, so the blink comes from that
        // view changing its own state.
        View edge = overlays().get(0);
        assertRgb(0x00FF00, Screens.draw(edge, 200, 400).getPixel(2, 200));
        // at speed 1100 each phase lasts 1000 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After one 1000 ms phase the edge pixel is fully transparent, meaning the colour is off.
        assertEquals(0, Color.alpha(Screens.draw(edge, 200, 400).getPixel(2, 200)));
    }

    @Test
    public void roundedCornerScreenShowsChangesAndRemovesTheOverlay() {
        KBHTEHSOT_RoundViewActivity activity = Robolectric.buildActivity(KBHTEHSOT_RoundViewActivity.class).setup().get();
        // Switching on from the screen produces the start intent, which run then delivers.
        run(Screens.serviceStartedBy(() -> activity.enableSwitch.setChecked(true)));
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        Bitmap drawn = Screens.draw(overlay, 200, 400);
        // The corner pixel is opaque black, the middle is translucent orange at alpha 40, and (3,
        // 3) is still black because it lies inside the rounded corner.
        assertEquals(0xFF000000, drawn.getPixel(0, 0));
        assertEquals(40, Color.alpha(drawn.getPixel(100, 200)));
        assertRgb(0xFF9800, drawn.getPixel(100, 200));
        assertEquals(0xFF000000, drawn.getPixel(3, 3));

        run(Screens.serviceStartedBy(() -> {
            activity.colorCard.performClick();
            Screens.pickColor(0xFFFF0000);
        }));
        // The same overlay object now draws red at the corner, so a colour change redraws the
        // existing window rather than adding another.
        assertEquals(0xFFFF0000, Screens.draw(overlay, 200, 400).getPixel(0, 0));
        run(Screens.serviceStartedBy(() -> Screens.slide(activity.radiusSeekBar, 0, activity.seekBarListener)));
        // With radius 0 no black corner remains, so (3, 3) shows the alpha 40 filter like the
        // middle.
        assertEquals(40, Color.alpha(Screens.draw(overlay, 200, 400).getPixel(3, 3)));
        assertEquals(1, overlays().size());

        // Switching off from the screen must remove the only overlay.
        run(Screens.serviceStartedBy(() -> activity.enableSwitch.setChecked(false)));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void roundOverlayStaysOffWhileDisabled() {
        // The round switch is never enabled, so this start must leave the screen empty.
        run(new Intent(app, KBHTEHSOT_GalaxyLightingService.class).setAction("ACTION_SET_ROUNDED_VIEW"));
        assertTrue(overlays().isEmpty());
    }

    private Intent post(String packageName, String category) {
        // category stays null for a plain app post and is CATEGORY_CALL for a call.
        Notification notification = new Notification();
        notification.category = category;
        // Arguments are package, op package, id 1, no tag, uid 0, initial pid 0, the notification,
        // the current user, no group key and post time 0.
        StatusBarNotification posted = new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
        // A new listener per post, so nothing is kept between posts; the start it makes, or null,
        // is returned.
        KBHTEHSOT_NotificationService listener = Robolectric.buildService(KBHTEHSOT_NotificationService.class).create().get();
        return Screens.serviceStartedBy(() -> listener.onNotificationPosted(posted));
    }

    @Test
    public void notificationsLightTheEdgeForChosenAppsAndCallsWhileTheirSwitchIsOn() {
        new AppDatabaseHelper(app).insertApp(new AppInfo(-1, "Alpha", "com.example.alpha", null, 0));
        // The two apps differ only in the last constructor argument, and only Alpha's posts are
        // expected to start the service.
        new AppDatabaseHelper(app).insertApp(new AppInfo(-1, "Beta", "com.example.beta", null, 1));
        prefs.editor.putBoolean("edge_switch_enable", true).apply();
        prefs.setNotificationEnabled(true);

        Intent lit = post("com.example.alpha", null);
        assertEquals("ACTION_CHANGE_EDGE_TOOLS", lit.getAction());
        run(lit);
        assertEquals(1, overlays().size());
        assertNull(post("com.example.beta", null));
        // A call category from an app not in the list is ignored while the call switch is off.
        assertNull(post("com.example.dialer", Notification.CATEGORY_CALL));
        prefs.setCallEnabled(true);
        assertNotNull(post("com.example.dialer", Notification.CATEGORY_CALL));

        // With the master edge switch off, even the chosen app's post starts nothing.
        prefs.editor.putBoolean("edge_switch_enable", false).apply();
        assertNull(post("com.example.alpha", null));
    }
}
