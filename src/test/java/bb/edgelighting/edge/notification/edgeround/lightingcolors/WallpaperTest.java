/*
 * Robolectric tests that drive the settings activity and the live wallpaper engine through one
 * SharedPreferences file, whose name and key prefix are both the package name. The activity writes
 * seek bar values, picked colors and a copied background image there, and the engine reads them
 * when it is created and again while it runs. The helpers build a fully set up activity and an
 * engine sized to a 1080x2400 surface, so each test can write through the screen and then read the
 * engine's fields and border path. Native graphics mode makes Path and PathMeasure give real
 * geometry, which the outline tests measure.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_BorderlightWallpaperService;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.wallpaperset.MainSettingsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Fields are built once per test instance, so every test reads the same preference file the
     * activity and engine use; mode 0 is MODE_PRIVATE.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String key = app.getPackageName();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    /**
     * setup() runs create, start, resume and visible, so views exist and any delayed callback the
     * activity posts is already queued on the main looper.
     */
    private MainSettingsActivity open() {
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    /**
     * The engine builds its border path only after onCreate and onSurfaceChanged, so both run
     * here; 1080x2400 is the size the bounds assertions below are based on.
     */
    private KBHTEHSOT_BorderlightWallpaperService.BorderEngine engine() {
        KBHTEHSOT_BorderlightWallpaperService service = Robolectric.buildService(KBHTEHSOT_BorderlightWallpaperService.class).create().get();
        KBHTEHSOT_BorderlightWallpaperService.BorderEngine engine = (KBHTEHSOT_BorderlightWallpaperService.BorderEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 2400);
        return engine;
    }

    /**
     * Assumes the swatch background is a GradientDrawable with a solid fill; getDefaultColor reads
     * that fill from the returned ColorStateList.
     */
    private static int swatch(TextView view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void settingsScreenStoresWhatTheWallpaperDraws() {
        MainSettingsActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).setProgress(33);
        ((SeekBar) activity.findViewById(R.id.seekBarBorderSizeLockscreen)).setProgress(12);
        ((SeekBar) activity.findViewById(R.id.seekBarRadiusTop)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.seekBarRadiusBottom)).setProgress(60);
        // Seek bar changes reach preferences without idling the looper, so the activity writes
        // them straight from its listener.
        assertEquals(15, prefs.getInt(key + ".cyclespeed", 0));
        assertEquals(60, prefs.getInt(key + ".radiusbottom", 0));
        activity.color3View.performClick();
        Screens.pickColor(0xFF00FFFF);
        assertEquals(0xFF00FFFF, prefs.getInt(key + ".color.3", 0));
        // The other swatches keep their own colors (green and blue), so a pick changes only the
        // slot that was clicked.
        assertEquals(0xFF00FFFF, swatch(activity.color3View));
        assertEquals(0xFF00FF00, swatch(activity.color2View));
        assertEquals(0xFF0000FF, swatch(activity.color4View));
        activity.color4View.performClick();
        Screens.pickColor(0xFFFFFF00);
        assertEquals(0xFFFFFF00, prefs.getInt(key + ".color.4", 0));
        // After color 4 is set to yellow, color 1 is still blue, so a second pick also lands only
        // on the slot last clicked.
        assertEquals(0xFF0000FF, swatch(activity.color1View));

        // The engine is created after the writes, so these fields show what it read from
        // preferences at creation.
        KBHTEHSOT_BorderlightWallpaperService.BorderEngine engine = engine();
        assertEquals(15f, engine.cycleSpeed, 0);
        assertEquals(33f, engine.borderSize, 0);
        assertEquals(12f, engine.lockScreenBorderSize, 0);
        assertEquals(0xFF00FFFF, engine.color3);
        assertEquals(0xFFFFFF00, engine.color4);
        RectF bounds = new RectF();
        engine.borderPath.computeBounds(bounds, true);
        // The outline reaches one pixel past the 1080x2400 surface on every side.
        assertEquals(new RectF(-1, -1, 1081, 2401), bounds);

        // a change made while the wallpaper runs is followed at once
        ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).setProgress(50);
        // No looper idle runs before this assertion, so the engine must apply a preference change
        // as soon as it is written.
        assertEquals(50f, engine.borderSize, 0);
    }

    /**
     * PathMeasure starts on the first contour, so the count starts at 1 and each nextContour adds
     * one; a path made of two separate closed shapes gives 2, and an empty path still gives 1.
     */
    private static int contours(android.graphics.Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        int count = 1;
        while (measure.nextContour()) {
            count++;
        }
        return count;
    }

    @Test
    public void notchIsOneOutlineWithTheNotchCutIn() {
        KBHTEHSOT_BorderlightWallpaperService.BorderEngine engine = engine();
        // forceClosed is true here and below, so both lengths include the closing segment and can
        // be compared.
        float plain = new PathMeasure(engine.borderPath, true).getLength();
        prefs.edit().putBoolean(key + ".enablenotch", true).commit();
        // The engine rebuilds the path when the flag is committed; one contour means the notch is
        // merged into the border, not drawn as a second shape.
        assertEquals(1, contours(engine.borderPath));
        // the notch adds its two sides, 50 px deep
        float notched = new PathMeasure(engine.borderPath, true).getLength();
        assertTrue(notched > plain + 50);
        RectF bounds = new RectF();
        engine.borderPath.computeBounds(bounds, true);
        // Bounds are unchanged, so the notch is cut inward and never widens the outline.
        assertEquals(new RectF(-1, -1, 1081, 2401), bounds);
    }

    @Test
    public void pickedImageBecomesTheWallpapersBackground() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KBHTEHSOT_BorderlightWallpaperService.BorderEngine engine = engine();
        // Runs anything the engine posted at start; with enableimage unset, no background is
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(engine.backgroundImage);

        // Request code 1 with RESULT_OK and a file Uri: the activity copies the image into bg.png
        // and turns enableimage on.
        open().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(new File(app.getFilesDir(), "bg.png").exists());
        assertTrue(prefs.getBoolean(key + ".enableimage", false));
        // The engine loads the image on the main looper; width 30 proves it is the picked bitmap,
        // and hasnewimage is cleared once it has been read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, engine.backgroundImage.getWidth());
        assertFalse(prefs.getBoolean(key + ".hasnewimage", true));

        // a pick that is no image turns the background off instead of crashing
        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        open().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertFalse(prefs.getBoolean(key + ".enableimage", true));

        // A cancelled pick with null data leaves the background off and must not throw.
        open().onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean(key + ".enableimage", true));
    }

    @Test
    public void livePickerOpensOneSecondLaterUnlessThisIsTheWallpaper() throws Exception {
        MainSettingsActivity activity = open();
        // Nothing starts at once; the picker is posted with a delay of one second.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        ComponentName wallpaper = new ComponentName(app, KBHTEHSOT_BorderlightWallpaperService.class);
        assertEquals(wallpaper, picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        // Robolectric allows setWallpaperComponent only with this permission; once this wallpaper
        // is current, a new activity must not open the picker.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(wallpaper);
        activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
