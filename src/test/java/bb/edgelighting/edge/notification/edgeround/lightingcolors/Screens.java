/*
 * Helpers that act as a user on the screens and report what the app did in return.
 * serviceStartedBy and actionOf capture the one service start that an action causes; slide and
 * pickColor operate a seek bar and the colour dialog; draw renders a view into a bitmap whose
 * pixels the tests read.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user does on the screens, for the tests.
 */
final class Screens {
    private Screens() {
    }

    /** Runs the action, then gives the service start it made, or null. */
    static Intent serviceStartedBy(Runnable action) {
        // Clearing first keeps a start made before the action from being returned.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        action.run();
        // Idling runs starts that are posted to the main looper instead of made at once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Runs the action, then gives the action of the service start it made, or null. */
    static String actionOf(Runnable action) {
        Intent started = serviceStartedBy(action);
        return started == null ? null : started.getAction();
    }

    /** Drags a bar to the value and lets it go. */
    static void slide(SeekBar bar, int progress, SeekBar.OnSeekBarChangeListener listener) {
        // setProgress clamps to the bar's range and never calls the touch callbacks, so the
        // release is sent to the given listener directly.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Sets the open colour picker's red, green and blue bars and presses OK. */
    static void pickColor(int color) {
        // The colour dialog must be the most recent alert dialog, or the wrong bars are set.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> bars = new ArrayList<>();
        // Bars are gathered depth-first in child order, so the dialog's first three bars must be
        // red, green and blue; extra bars are ignored, and fewer than three throw
        // IndexOutOfBoundsException.
        collect(dialog.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(Color.red(color));
        bars.get(1).setProgress(Color.green(color));
        bars.get(2).setProgress(Color.blue(color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that any service start posted after OK is recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<SeekBar> bars) {
        // A seek bar's own children are not searched.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /** Draws a view at the given size (tests that read pixels run in native graphics mode). */
    static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the layout params are, and layout sets the
        // bounds that draw uses.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps the alpha channel, which the tests read through Color.alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
