/*
 * Builds an AlertDialog in code from a swatch and three 0 to 255 bars seeded from the starting
 * colour. Moving any bar repaints the swatch from getColor, which reads all three bars. OK and
 * Cancel forward this picker to the listener. The dialog is only created here, so the caller must
 * show it.
 */
package colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: red, green and blue bars from 0 to 255 under a swatch of the colour. OK hands
 * the opaque colour to the listener, Cancel tells it that nothing was picked.
 */
public class ColorPickerDialog {
    public AlertDialog dialog;
    public SeekBar red, green, blue;
    public View swatch;

    public interface ColorPickListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    public ColorPickerDialog(Activity activity, int initialColor, final ColorPickListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(activity);
        // 120 is raw pixels, not dp.
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        SeekBar.OnSeekBarChangeListener showColor = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for code and touch changes alike, so the swatch always matches the bars.
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red = addBar(activity, layout, Color.red(initialColor), showColor);
        green = addBar(activity, layout, Color.green(initialColor), showColor);
        blue = addBar(activity, layout, Color.blue(initialColor), showColor);
        // Painted once here because the bars were seeded before their listener was set, so no
        // change callback has drawn it yet.
        swatch.setBackgroundColor(getColor());
        final ColorPickerDialog picker = this;
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The colour is read from the bars as they stand when OK is tapped.
                        listener.onColorPicked(picker, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(picker);
                    }
                })
                .create();
    }

    public int getColor() {
        // Alpha is always 255, and any alpha of the starting colour is dropped; bars 18, 52 and 86
        // give 0xFF123456.
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    private static SeekBar addBar(Activity activity, LinearLayout layout, int value, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = new SeekBar(activity);
        // Set before the progress, which is clamped to the maximum; with the default maximum of
        // 100, a value of 200 would become 100.
        bar.setMax(255);
        // Seeded before the listener is attached, so no callback fires while red, green or blue
        // may still be null.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(listener);
        layout.addView(bar);
        return bar;
    }
}
