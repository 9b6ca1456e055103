/*
 * Settings screen for wallpaper lighting that keeps everything in the SharedPreferences file named
 * after the package, under keys that begin with the package name. bindSeekBar fills five bars from
 * saved values or defaults and then saves each progress change at once. A swatch tap records its
 * slot in selectedColorIndex and opens a ColorPickerDialog; the picked colour goes through
 * setSwatchColor, which repaints the swatch, updates the matching colorN field and saves it.
 * onActivityResult takes an image picked under request code 1, shrinks it to the display when it
 * is larger, writes it to bg.png and records success in the .enableimage flag. onCreate also posts
 * a DelayedLaunchTask to run one second later.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.wallpaperset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.adclass.MyApplication;

import callbacks.DelayedLaunchTask;
import callbacks.WallpaperPickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import colorpicker.ColorPickerDialog;

public class MainSettingsActivity extends Activity {
    /**
     * Static, so it is shared across instances of this activity. It holds the last colour picked
     * in any swatch dialog.
     */
    public static int pickedColor;
    public SharedPreferences prefs;
    public int color1, color2, color3, color4;
    public TextView color1View, color2View, color3View, color4View;
    public ImageView backgroundView;
    /**
     * Set by each swatch tap before its dialog opens, then read in the pick callback to choose
     * slot 1 to 4.
     */
    public int selectedColorIndex = 1;


    // Stores the picked image, shrunk to the screen size if larger, as the background
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with RESULT_OK and a returned intent whose image decodes and is
        // written stores it and sets .enableimage to true. Every other path sets it to false.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1 && resultCode == RESULT_OK) {
                    if (intent != null) {
                        Uri data = intent.getData();
                        // The same path is reused for every pick, so a new image overwrites the
                        // previous one.
                        File file = new File(String.valueOf(getFilesDir()) + File.separator + "bg" + ".png");
                        Bitmap bitmap = null;
                        // Try-with-resources closes the stream whether or not decoding succeeds.
                        try (InputStream inputStream = getContentResolver().openInputStream(data)) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Content that cannot be opened or decoded turns the background off.
                        if (bitmap == null) {
                            prefs.edit().putBoolean(getPackageName() + ".enableimage", false).apply();
                            return;
                        }
                        Point point = new Point();
                        // getRealSize gives the full display size, system bars included.
                        getWindowManager().getDefaultDisplay().getRealSize(point);
                        int screenWidth = point.x;
                        int screenHeight = point.y;
                        // Images that fit within the display on both sides are kept as they are.
                        // Otherwise extractThumbnail scales the image to cover the screen and
                        // crops the centre. For example, 4000x3000 on a 1080x2340 screen scales by
                        // max(0.27, 0.78) to 3120x2340, then crops to 1080x2340.
                        if (screenWidth < bitmap.getWidth() || screenHeight < bitmap.getHeight()) {
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, screenWidth, screenHeight);
                        }
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            // Opens the same preference file as prefs and marks that a new image
                            // has been written.
                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getPackageName() + ".hasnewimage", true).apply();
                            fileOutputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            prefs.edit().putBoolean(getPackageName() + ".enableimage", false).apply();
                            return;
                        }
                        // The image is enabled only once the file has been written without an
                        // IOException.
                        prefs.edit().putBoolean(getPackageName() + ".enableimage", true).apply();
                        return;
                    }
                    prefs.edit().putBoolean(getPackageName() + ".enableimage", false).apply();
                    return;
                }
                prefs.edit().putBoolean(getPackageName() + ".enableimage", false).apply();
                return;
            }
        }
        // Reached for any other request code or a result that is not RESULT_OK, and it turns the
        // background image off.
        prefs.edit().putBoolean(getPackageName() + ".enableimage", false).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kbhtehsot_activity_settings);
        // Keeps the screen on and hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backgroundView = findViewById(R.id.bckw);
        // This is the same file onActivityResult writes .hasnewimage to, so both see the same keys.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Each bar is stored under the package name plus a suffix, and bindSeekBar gives each one
        // its own default.
        bindSeekBar(R.id.seekBarSpeed, getPackageName() + ".cyclespeed");
        bindSeekBar(R.id.seekBarBorderSize, getPackageName() + ".bordersize");
        bindSeekBar(R.id.seekBarBorderSizeLockscreen, getPackageName() + ".bordersizelockscreen");
        bindSeekBar(R.id.seekBarRadiusBottom, getPackageName() + ".radiusbottom");
        bindSeekBar(R.id.seekBarRadiusTop, getPackageName() + ".radiustop");

        color1View = findViewById(R.id.color_1);
        // The ad is loaded into the adMobView container from the layout.
        MyApplication.loadSettingsAd(this, findViewById(R.id.adMobView));

        // Colour defaults are opaque: slots 1 and 4 blue, slot 2 green, slot 3 red.
        color1 = prefs.getInt(getPackageName() + ".color.1", Color.BLUE);
        ((GradientDrawable) color1View.getBackground()).setColor(color1);
        // Each of the four swatch listeners follows the same pattern and differs only in the slot
        // number it records.
        color1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectedColorIndex = 1;

                new ColorPickerDialog(MainSettingsActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        pickedColor = color;
                        setSwatchColor(selectedColorIndex, pickedColor);
                        // The toast shows the colour as a signed int; for example, opaque red
                        // 0xFFFF0000 prints as -65536.
                        Toast.makeText(getApplicationContext(),"main_color_pick  " + pickedColor,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {}
                }).dialog.show();
            }
        });

        color2View = findViewById(R.id.color_2);
        color2 = prefs.getInt(getPackageName() + ".color.2", Color.GREEN);
        ((GradientDrawable) color2View.getBackground()).setColor(color2);
        color2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectedColorIndex = 2;

                new ColorPickerDialog(MainSettingsActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        pickedColor = color;
                        setSwatchColor(selectedColorIndex, pickedColor);
                        Toast.makeText(getApplicationContext(),"main_color_pick  " + pickedColor,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {}
                }).dialog.show();
            }
        });

        color3View = findViewById(R.id.color_3);
        color3 = prefs.getInt(getPackageName() + ".color.3", Color.RED);
        ((GradientDrawable) color3View.getBackground()).setColor(color3);
        color3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectedColorIndex = 3;

                new ColorPickerDialog(MainSettingsActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        pickedColor = color;
                        setSwatchColor(selectedColorIndex, pickedColor);
                        Toast.makeText(getApplicationContext(),"main_color_pick  " + pickedColor,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {}
                }).dialog.show();
            }
        });
        color4View = findViewById(R.id.color_4);
        color4 = prefs.getInt(getPackageName() + ".color.4", Color.BLUE);
        ((GradientDrawable) color4View.getBackground()).setColor(color4);
        color4View.setOnClickListener(new WallpaperPickListener(this));

        color4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectedColorIndex = 4;

                new ColorPickerDialog(MainSettingsActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        pickedColor = color;
                        setSwatchColor(selectedColorIndex, pickedColor);
                        Toast.makeText(getApplicationContext(),"main_color_pick  " + pickedColor,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {}
                }).dialog.show();
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A Handler created with no arguments on the main thread posts the task to the main
        // looper, where it runs after 1000 ms.
        new Handler().postDelayed(new DelayedLaunchTask(this), 1000);

        // Lets the window extend past the screen edges. It is set after the other window setup.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // Restores the saved value for known seek bars, then saves every change under prefName
    public final void bindSeekBar(int resourceId, final String prefName) {
        // Bars not listed in the switch keep their layout value but still get the saving listener.
        SeekBar seekBar = findViewById(resourceId);
        switch (resourceId) {
            case R.id.seekBarRadiusTop:
            case R.id.seekBarRadiusBottom:
                // The two radius bars default to 70 until the user moves them. Border size on the
                // lockscreen defaults to 20, and speed and border size default to 10.
                seekBar.setProgress(prefs.getInt(prefName, 70));
                break;

            case R.id.seekBarBorderSizeLockscreen:
                seekBar.setProgress(prefs.getInt(prefName, 20));
                break;

            case R.id.seekBarSpeed:
            case R.id.seekBarBorderSize:
                seekBar.setProgress(prefs.getInt(prefName, 10));
                break;

            default:
                break;
        }

        // The listener is attached after setProgress, so restoring a value does not write it back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every progress step while the user drags, not only when the touch ends.
                prefs.edit().putInt(prefName, progress).apply();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Any index outside 1 to 4 changes nothing. Each slot keeps its swatch, its field and its
     * saved key in step.
     */
    public final void setSwatchColor(int colorIndex, int colorValue) {
        switch (colorIndex) {
            case 1:
                ((GradientDrawable) color1View.getBackground()).setColor(colorValue);
                color1 = colorValue;
                prefs.edit().putInt(getPackageName() + ".color.1", colorValue).apply();
                break;
            case 2:
                ((GradientDrawable) color2View.getBackground()).setColor(colorValue);
                color2 = colorValue;
                prefs.edit().putInt(getPackageName() + ".color.2", colorValue).apply();
                break;
            case 3:
                ((GradientDrawable) color3View.getBackground()).setColor(colorValue);
                color3 = colorValue;
                prefs.edit().putInt(getPackageName() + ".color.3", colorValue).apply();
                break;
            case 4:
                ((GradientDrawable) color4View.getBackground()).setColor(colorValue);
                color4 = colorValue;
                prefs.edit().putInt(getPackageName() + ".color.4", colorValue).apply();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adds nothing to the default resume; the controls keep the values set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
