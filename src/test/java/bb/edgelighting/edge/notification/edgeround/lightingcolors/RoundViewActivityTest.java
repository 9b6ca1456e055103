/*
 * Checks the rounded corner screen on its own: each control saves its value through AppPrefs and
 * starts the service with an action of its own, which Screens.actionOf captures. Without overlay
 * permission, turning the switch on brings up a dialog, and cancelling it switches the feature off
 * again. The shared prefs field reads back what the screen stored.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_RoundViewActivity;
import preferences.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RoundViewActivityTest {
    /**
     * Reads the same preferences the screen writes, so each stored value can be checked right
     * after its control is used.
     */
    private final AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());

    private KBHTEHSOT_RoundViewActivity open() {
        return Robolectric.buildActivity(KBHTEHSOT_RoundViewActivity.class).setup().get();
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksAndCancelTurnsTheSwitchOff() {
        // Overlay permission is never granted here, so switching on must bring up the request
        // dialog.
        KBHTEHSOT_RoundViewActivity activity = open();
        activity.enableSwitch.setChecked(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Allowed to appear on other apps? Please authorize", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
        // Cancelling still starts the service with the view action, and turns the switch and the
        // saved round setting off.
        assertEquals("ACTION_SET_ROUNDED_VIEW", Screens.actionOf(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        assertFalse(activity.enableSwitch.isChecked());
        assertFalse(prefs.isRoundEnabled());
    }

    @Test
    public void eachControlStoresItsValueAndStartsTheService() {
        // With overlays allowed, no dialog comes between a control and its service start.
        ShadowSettings.setCanDrawOverlays(true);
        KBHTEHSOT_RoundViewActivity activity = open();
        // Each control maps to its own action and preference: switch, radius 25, opacity 128,
        // filter opacity 60, then the two colours.
        assertEquals("ACTION_SET_ROUNDED_VIEW", Screens.actionOf(() -> activity.enableSwitch.setChecked(true)));
        assertTrue(prefs.isRoundEnabled());
        assertEquals("ACTION_SET_ROUNDED_RADIOUS", Screens.actionOf(() -> Screens.slide(activity.radiusSeekBar, 25, activity.seekBarListener)));
        assertEquals(25, prefs.getRadius());
        assertEquals("ACTION_SET_ROUNDED_OPECITY", Screens.actionOf(() -> Screens.slide(activity.opacitySeekBar, 128, activity.seekBarListener)));
        assertEquals(128, prefs.getOpacity());
        assertEquals("ACTION_SET_ROUNDED_COLOR_OPECITY", Screens.actionOf(() -> Screens.slide(activity.filterOpacitySeekBar, 60, activity.seekBarListener)));
        assertEquals(60, prefs.getFilterOpacity());
        // a bar touched and let go without moving keeps its own value
        activity.seekBarListener.onStopTrackingTouch(activity.radiusSeekBar);
        assertEquals(25, prefs.getRadius());
        assertEquals("ACTION_SET_ROUNDED_COLOR1", Screens.actionOf(() -> {
            activity.colorCard.performClick();
            Screens.pickColor(0xFF112233);
        }));
        assertEquals(0xFF112233, prefs.getRoundColor());
        assertEquals("ACTION_SET_ROUNDED_COLOR2", Screens.actionOf(() -> {
            activity.filterColorCard.performClick();
            Screens.pickColor(0xFF445566);
        }));
        assertEquals(0xFF445566, prefs.getFilterColor());
    }
}
