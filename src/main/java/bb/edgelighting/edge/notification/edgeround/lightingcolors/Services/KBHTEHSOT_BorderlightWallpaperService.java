/*
 * Draws a live wallpaper of a rotating multicolour border around the screen edge, optionally over
 * a blurred, dimmed and desaturated background image. Each engine reads its settings from the
 * package's private SharedPreferences when it is created and keeps them current through a change
 * listener, which rebuilds the outline path, recolours the sweep gradient or reloads the image,
 * depending on the key. onSurfaceChanged must run before any drawing, since it creates the paints,
 * gradient and paths that the frame code uses. While the wallpaper is visible, drawFrame posts
 * itself back onto the engine's Handler after each frame. The keyguard state moves the border
 * width, image brightness and saturation between their locked and unlocked values.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.Services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;

import util.PathStringHelper;

import java.io.File;
import java.io.IOException;

/**
 * The service's only engine type is BorderEngine, and blurRadius is kept here on the service so
 * that blur() can read it.
 */
public class KBHTEHSOT_BorderlightWallpaperService extends WallpaperService
{
    /**
     * Radius passed to ScriptIntrinsicBlur in blur(). An engine's onCreate and its listener set it
     * from the .blur preference, and because it lives on the service every engine shares it.
     */
    public int blurRadius;

    public class BorderEngine extends WallpaperService.Engine
    {
        public Path borderPath;
        public Paint fillPaint;
        public Bitmap backgroundImage;
        /**
         * drawFrame and loadImage are posted to handler, and removeCallbacks only matches these
         * same instances, so they must never be reassigned.
         */
        public Runnable drawFrame = new FrameRunnable(this);
        public Runnable loadImage = new BackgroundLoader(this);
        public SurfaceHolder surfaceHolder;
        public SharedPreferences prefs;
        public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
        public BroadcastReceiver actionReceiver;
        public Handler handler = new Handler();
        /**
         * Set by onVisibilityChanged. drawFrame does nothing while it is false, which is what ends
         * the frame loop.
         */
        public boolean visible;
        /**
         * keyguardLocked follows the keyguard on each frame through updateLockState. unlocked is
         * set only when the wallpaper becomes visible and means it was already unlocked at that
         * moment, so no unlock ramp plays.
         */
        public boolean keyguardLocked;
        public boolean unlocked;
        public float unlockedVisibility, unlockedDesaturation;
        /**
         * These are System.nanoTime stamps: unlockTime marks the last locked-to-unlocked change
         * and visibleTime the last time the wallpaper was shown. getAnimationProgress and
         * drawFrame measure time from them.
         */
        public long unlockTime = 0;
        public long visibleTime = 0;
        public float cycleSpeed;
        public Paint imagePaint;
        /**
         * saturationMatrix is rebuilt each frame by setSaturation and then multiplied by
         * scaleMatrix, whose diagonal dims red, green and blue but leaves alpha at 1.
         */
        public ColorMatrix scaleMatrix;
        public ColorMatrix saturationMatrix;
        public ColorMatrixColorFilter colorFilter;
        public Paint strokePaint;
        /**
         * A copy of borderPath with an inverse fill, so filling it covers everything outside the
         * outline.
         */
        public Path maskPath;

        /**
         * Width and height are kept in portrait terms: onSurfaceChanged swaps them in landscape,
         * and drawFrame rotates the canvas to match.
         */
        public boolean landscape;
        public int surfaceWidth, surfaceHeight;
        public int color1, color2, color3, color4, imageWidth;
        public SweepGradient gradient;
        public float borderSize, lockScreenVisibility;
        public float lockScreenBorderSize;
        public float lockedDesaturation;

        /**
         * Reports colours taken from a bundled drawable, decoded on each call, rather than from
         * the drawn frame. WallpaperColors.fromBitmap needs API 27, hence the NewApi suppression.
         */
        @Override
        @SuppressLint("NewApi")
        public final WallpaperColors onComputeColors()
        {
            return WallpaperColors.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_tranperent_bg));
        }

        /**
         * Reads an int setting through PathStringHelper.getPrefInt, passing the key suffix, the
         * preferences and the default. Every numeric setting goes through it except the colours
         * and .notchwidth, which are read with getInt directly.
         */
        private int getPreference(String key, SharedPreferences preferences, int defaultValue)
        {
            return PathStringHelper.getPrefInt(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), key, preferences, defaultValue);
        }

        /**
         * Registers a receiver for broadcasts whose action is the package name, hooks up the
         * preference listener and loads every setting. It draws nothing, because the paints and
         * paths are only created in onSurfaceChanged.
         */
        @Override
        public final void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            IntentFilter filter = new IntentFilter(getPackageName());
            actionReceiver = new ActionReceiver();
            registerReceiver(actionReceiver, filter);

            this.surfaceHolder = surfaceHolder;
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // Each changed key is matched by its suffix, and only the state that depends on it is
            // refreshed. The branches are exclusive, so one key triggers one branch.
            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
            {
                @Override
                public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
                {
                    // Any shape setting invalidates both borderPath and maskPath, so rebuildPath
                    // recreates them from the current surface size.
                    if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".enablenotch", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".radiustop", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".radiusbottom", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".notchwidth", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".notchheight", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".notchradiustop", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".notchradiusbottom", key) ||
                        PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".notchfullnessbottom", key))
                    {
                        synchronized (this)
                        {
                            rebuildPath();
                        }
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".hasnewimage", key))
                    {
                        // The flag is a one-shot signal: clearing it fires this listener again,
                        // but on that second call it reads false and nothing reloads.
                        if (prefs.getBoolean(getPackageName() + ".hasnewimage", false))
                        {
                            prefs.edit().putBoolean(getPackageName() + ".hasnewimage", false).apply();
                            // Removing any pending load before posting keeps at most one loadImage
                            // in the queue.
                            handler.removeCallbacks(loadImage);
                            handler.post(loadImage);
                        }
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".imagevisibilitylocked", key))
                    {
                        lockScreenVisibility = getPreference(".imagevisibilitylocked", sharedPreferences, 50);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".imagevisibilityunlocked", key))
                    {
                        unlockedVisibility = getPreference(".imagevisibilityunlocked", sharedPreferences, 50);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".bordersize", key))
                    {
                        borderSize = getPreference(".bordersize", sharedPreferences, 20);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".bordersizelockscreen", key))
                    {
                        lockScreenBorderSize = getPreference(".bordersizelockscreen", sharedPreferences, 20);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".imagedesaturationlocked", key))
                    {
                        lockedDesaturation = getPreference(".imagedesaturationlocked", sharedPreferences, 50);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".imagedesaturationunlocked", key))
                    {
                        unlockedDesaturation = getPreference(".imagedesaturationunlocked", sharedPreferences, 50);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".cyclespeed", key))
                    {
                        cycleSpeed = getPreference(".cyclespeed", sharedPreferences, 10);
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".color.1", key))
                    {
                        // Each colour change builds a new SweepGradient, because a gradient's
                        // colours are fixed when it is constructed.
                        color1 = sharedPreferences.getInt(getPackageName() + ".color.1", Color.parseColor("#00000000"));
                        updateGradient();
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".color.2", key))
                    {
                        color2 = sharedPreferences.getInt(getPackageName() + ".color.2", Color.parseColor("#ff7373"));
                        updateGradient();
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".color.3", key))
                    {
                        color3 = sharedPreferences.getInt(getPackageName() + ".color.3", Color.parseColor("#4141d8"));
                        updateGradient();
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".color.4", key))
                    {
                        color4 = sharedPreferences.getInt(getPackageName() + ".color.4", Color.parseColor("#ff4cff"));
                        updateGradient();
                    }
                    else if (PathStringHelper.matchesKey(KBHTEHSOT_BorderlightWallpaperService.this, new StringBuilder(), ".blur", key))
                    {
                        // The blur is applied when the image is loaded, so a new radius needs a
                        // reload from disk rather than just a redraw.
                        blurRadius = getPreference(".blur", sharedPreferences, 0);
                        handler.removeCallbacks(loadImage);
                        handler.post(loadImage);
                    }
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

            // Initial values. drawFrame divides the visibility and desaturation settings by 100,
            // and .cyclespeed sets the rotation rate.
            lockScreenVisibility = getPreference(".imagevisibilitylocked", prefs, 50);
            unlockedVisibility = getPreference(".imagevisibilityunlocked", prefs, 50);
            borderSize = getPreference(".bordersize", prefs, 20);
            lockScreenBorderSize = getPreference(".bordersizelockscreen", prefs, 20);
            lockedDesaturation = getPreference(".imagedesaturationlocked", prefs, 0);
            unlockedDesaturation = getPreference(".imagedesaturationunlocked", prefs, 0);
            cycleSpeed = getPreference(".cyclespeed", prefs, 10);
            // Colours are read directly as ARGB ints under the full package-prefixed key. The
            // first one defaults to fully transparent.
            color1 = prefs.getInt(getPackageName() + ".color.1", Color.parseColor("#00000000"));
            color2 = prefs.getInt(getPackageName() + ".color.2", Color.parseColor("#ff7373"));
            color3 = prefs.getInt(getPackageName() + ".color.3", Color.parseColor("#4141d8"));
            color4 = prefs.getInt(getPackageName() + ".color.4", Color.parseColor("#ff4cff"));

            // This writes the service-level field, so whichever engine reads it last sets the
            // radius for every engine.
            blurRadius = getPreference(".blur", prefs, 0);
        }

        /**
         * Undoes both registrations made in onCreate, so a destroyed engine receives no more
         * broadcasts or preference callbacks.
         */
        @Override
        public final void onDestroy()
        {
            unregisterReceiver(actionReceiver);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            super.onDestroy();
        }

        /**
         * Runs on every size or format change and rebuilds all drawing state, so the first frame
         * and every rotation start from fresh paints, gradient and paths.
         */
        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            // In landscape the dimensions are swapped so the border is always built in portrait
            // coordinates. For example, a surface reported as 2400 by 1080 is stored as 1080 wide
            // and 2400 high.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                surfaceWidth = height;
                surfaceHeight = width;
                landscape = true;
            }
            else
            {
                surfaceWidth = width;
                surfaceHeight = height;
                landscape = false;
            }
            // fillPaint is opaque black and is used for the mask. strokePaint's colour is replaced
            // by the gradient shader that updateGradient sets.
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.parseColor("#000000"));

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.parseColor("#ff7373"));

            imagePaint = new Paint();
            imagePaint.setColor(Color.parseColor("#4141d8"));
            // Both matrices start as identity, so this first filter leaves the image unchanged
            // until drawFrame sets real values.
            saturationMatrix = new ColorMatrix();
            scaleMatrix = new ColorMatrix();
            saturationMatrix.postConcat(scaleMatrix);
            colorFilter = new ColorMatrixColorFilter(saturationMatrix);
            imagePaint.setColorFilter(colorFilter);

            // Order matters here: updateGradient needs strokePaint and the new size, rebuildPath
            // needs the size, and the image load is queued last.
            updateGradient();
            rebuildPath();
            handler.post(loadImage);
        }

        /**
         * Builds the outline one pixel outside every screen edge. sW and sH add 2 and the start
         * point subtracts 1, so the top edge lies at y = -1, the sides at x = -1 and surfaceWidth
         * + 1, and the bottom at surfaceHeight + 1.
         */
        public void rebuildPath() 
        {
            float topRadius = getPreference(".radiustop", prefs, 70);
            float bottomRadius = getPreference(".radiusbottom", prefs, 70);
            float notchHeight = getPreference(".notchheight", prefs, 50);
            // .notchwidth is read directly and then doubled, so the stored value is half the
            // notch's width; the default of 100 gives 200.
            float notchWidth = prefs.getInt(getPackageName() + ".notchwidth", 100) * 2;
            float notchTopRadius = getPreference(".notchradiustop", prefs, 36);
            float notchBottomRadius = getPreference(".notchradiusbottom", prefs, 40);

            float sW = surfaceWidth + 2;
            float sH = surfaceHeight + 2;
            // The straight top edge between the two corners is split evenly around the notch. For
            // example, surfaceWidth 1080 and topRadius 70 give sW 1082 and notchAreaWidth 942, and
            // with notchWidth 200 each side is 371.
            float notchAreaWidth = sW - (2 * topRadius);
            float notchSideWidth = (notchAreaWidth - notchWidth) * 0.5f;
            float notchFullness = getPreference(".notchfullnessbottom", prefs, 25);
            // Turns the fullness percentage into a control-point offset. A value of 25 with
            // notchBottomRadius 40 gives 30, which places the curve's control point at (-30, 10)
            // from its start. A value of 100 gives 0, which puts the control point straight below
            // the start, like a plain rounded corner.
            notchFullness = (1 - (notchFullness / 100.0f)) * notchBottomRadius;

            // Starts on the right edge just below the top-right corner and curves up and to the
            // left into the top edge.
            borderPath = new Path();
            borderPath.moveTo(sW - 1f, topRadius - 1f);
            borderPath.rQuadTo(0f, -topRadius, -topRadius, -topRadius);

            // The notch is cut only in portrait and only when .enablenotch is set. Otherwise the
            // straight top edge below is used.
            if (!landscape && prefs.getBoolean(getPackageName() + ".enablenotch", false))
            {
                // The notch runs along the top to its right end, rounds down by notchTopRadius and
                // descends. It then curves into the notch floor using the fullness value, crosses
                // notchWidth less the two bottom radii, and mirrors the same steps back up to the
                // top edge.
                borderPath.rLineTo(-notchSideWidth + notchTopRadius, 0f);
                borderPath.rQuadTo(-notchTopRadius, 0f, -notchTopRadius, notchTopRadius);
                borderPath.rLineTo(0f, notchHeight - notchTopRadius - notchBottomRadius);
                borderPath.rQuadTo(-notchFullness, notchBottomRadius - notchFullness, -notchBottomRadius, notchBottomRadius);
                borderPath.rLineTo(-notchWidth + notchBottomRadius + notchBottomRadius, 0f);
                borderPath.rQuadTo(notchFullness - notchBottomRadius, -notchFullness, -notchBottomRadius, -notchBottomRadius);
                borderPath.rLineTo(0f, -notchHeight + notchTopRadius + notchBottomRadius);
                borderPath.rQuadTo(0f, -notchTopRadius, -notchTopRadius, -notchTopRadius);
                borderPath.rLineTo(-notchSideWidth + notchTopRadius, 0f);
                // Rounds the top-left corner. From here on, the left, bottom and right sides match
                // the plain branch.
                borderPath.rQuadTo(-topRadius, 0f, -topRadius, topRadius);

                float outerHeight = sH - (topRadius + bottomRadius);

                borderPath.rLineTo(0f, outerHeight);
                borderPath.rQuadTo(0f, bottomRadius, bottomRadius, bottomRadius);
                borderPath.rLineTo(sW - (bottomRadius + bottomRadius), 0f);
                borderPath.rQuadTo(bottomRadius, 0f, bottomRadius, -bottomRadius);
                borderPath.rLineTo(0f, -outerHeight);
                borderPath.close();

                // Both branches must finish by copying the path into maskPath, because drawFrame
                // fills maskPath on every frame. The return keeps the plain top edge from being
                // appended after the notch.
                maskPath = new Path(borderPath);
                maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                return;
            }

            borderPath.rLineTo(-notchAreaWidth, 0f);
            borderPath.rQuadTo(-topRadius, 0f, -topRadius, topRadius);

            // Straight side length is the full padded height less both corner radii. For example,
            // sH 2402 with radii of 70 and 70 gives 2262.
            float outerHeight = sH - (topRadius + bottomRadius);

            borderPath.rLineTo(0f, outerHeight);
            borderPath.rQuadTo(0f, bottomRadius, bottomRadius, bottomRadius);
            borderPath.rLineTo(sW - (bottomRadius + bottomRadius), 0f);
            borderPath.rQuadTo(bottomRadius, 0f, bottomRadius, -bottomRadius);
            borderPath.rLineTo(0f, -outerHeight);
            borderPath.close();

            maskPath = new Path(borderPath);
            maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * Spreads the four colours evenly around the surface centre, since null positions mean
         * equal spacing. drawFrame only rotates this shader through its local matrix, so a new
         * gradient is needed after a colour or size change. It depends on strokePaint, which
         * onSurfaceChanged creates.
         */
        public void updateGradient()
        {
            gradient = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2,
                new int[] {color1, color2, color3, color4}, null);
            strokePaint.setShader(gradient);
        }

        public class ActionReceiver extends BroadcastReceiver
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getIntExtra("action", -1) != 257) {}
            }
        }

        /**
         * Returns 0 while the keyguard is up and 1 if the wallpaper appeared already unlocked.
         * Otherwise it ramps from 0 to 1, counting from unlockTime.
         */
        public final float getAnimationProgress()
        {
            if (keyguardLocked)
            {
                return 0.0F;
            }
            else if (unlocked)
            {
                return 1.0F;
            }

            long timeToWaitMillis = 200;
            // An unlock within 200 ms of becoming visible (200 × 1,000,000 ns) uses a 120 ms ramp,
            // and a later unlock uses 500 ms. So 60 ms after unlocking gives 0.5 or 0.12. Elapsed
            // time is truncated to whole milliseconds before dividing.
            if ((unlockTime - visibleTime) < timeToWaitMillis * 1000000)
            {
                return Math.min(1.0F, (float) ((System.nanoTime() - unlockTime) / 1000000) / 120);
            }
            else
            {
                return Math.min(1.0F, (float) ((System.nanoTime() - unlockTime) / 1000000) / 500);
            }
        }

        /**
         * Loads bg.png from the app's files directory and blurs it once. It runs on the same
         * handler as the frames, so while it decodes and blurs, no frame is drawn.
         */
        public class BackgroundLoader implements Runnable
        {
            public final BorderEngine engine;

            public BackgroundLoader(BorderEngine engine)
            {
                this.engine = engine;
            }

            @Override
            public final void run()
            {
                Context applicationContext = KBHTEHSOT_BorderlightWallpaperService.this.getApplicationContext();
                int imageWidth = engine.imageWidth;
                // Cleared first, so a missing or undecodable file leaves no image, and drawFrame
                // then skips the image step.
                engine.backgroundImage = null;
                if (new File(PathStringHelper.join(new StringBuilder().append(applicationContext.getFilesDir()), File.separator, "bg.png")).exists())
                {
                    engine.backgroundImage = BitmapFactory.decodeFile(applicationContext.getFilesDir() + File.separator + "bg.png");
                    // Blur once after loading, not on every frame
                    if (engine.backgroundImage != null)
                    {
                        engine.backgroundImage = blur(engine.backgroundImage);
                    }
                }
            }
        }

        /**
         * Checks the keyguard. unlockTime is stamped only on the change from locked to unlocked,
         * so a ramp starts once per unlock and later calls leave it alone.
         */
        @SuppressLint("WrongConstant")
        public final void updateLockState()
        {
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode())
            {
                keyguardLocked = true;
            }
            else if (keyguardLocked)
            {
                keyguardLocked = false;
                unlockTime = System.nanoTime();
            }
        }

        /**
         * Wraps drawFrame in a Runnable so that the same instance can be both posted and removed.
         */
        public class FrameRunnable implements Runnable
        {
            public final BorderEngine engine;

            public FrameRunnable(BorderEngine engine) 
            {
                this.engine = engine;
            }

            @Override
            public final void run()
            {
                drawFrame(engine);
            }
        }
        
        /**
         * Renders one frame and, while visible, queues the next one straight after it. Frames
         * therefore run back to back on the handler rather than on a timer.
         */
        public void drawFrame(BorderEngine engine)
        {
            if (engine.visible)
            {
                engine.updateLockState();
                // Update animation parameters and draw frame to Canvas
                Canvas canvas = engine.surfaceHolder.getSurface().lockHardwareCanvas();
                // Rotating by -90 degrees and then shifting down by surfaceWidth maps a portrait
                // point (x, y) to (y, surfaceWidth - x). This fits the portrait-built paths onto
                // the landscape surface.
                if (engine.landscape)
                {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(-90f);
                    matrix.postTranslate(0f, engine.surfaceWidth);
                    canvas.setMatrix(matrix);
                }
                // Milliseconds since 300 ms after the wallpaper became visible. Clamped to 0–1000
                // and eased with overshoot, this grows the border from nothing over one second
                // once the delay has passed. Before the delay the value is negative, the factor is
                // 0 and no stroke is drawn.
                int time = (int) (((System.nanoTime() - (engine.visibleTime + 300000000L)) / 1000000));
                int clampedTime = Math.max(Math.min(time, 1000), 0); 
                float startBorderSize = engine.lockScreenBorderSize;
                float animationValue = new OvershootInterpolator().getInterpolation((float) clampedTime / 1000);
                // The width moves from the lock-screen size to the unlocked size with the unlock
                // progress, then scales by the intro factor. For example, sizes of 20 and 40 at
                // progress 0.5 give 30, multiplied by the overshoot value.
                float borderSize = (startBorderSize + ((engine.borderSize - startBorderSize) * engine.getAnimationProgress())) * animationValue;
                // Draw wallpaper
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                if (engine.backgroundImage != null && engine.prefs.getBoolean(getPackageName() + ".enableimage", false))
                {
                    // Visibility percentages become RGB multipliers, and desaturation percentages
                    // become saturation values of 1 - value/100. Both interpolate by unlock
                    // progress; for example, 50 locked and 100 unlocked at progress 0.5 give a
                    // scale of 0.75.
                    float startScale = engine.lockScreenVisibility / 100;
                    float endScale = engine.unlockedVisibility / 100;
                    float scale = startScale + ((endScale - startScale) * engine.getAnimationProgress());

                    float startSaturation = 1 - (engine.lockedDesaturation / 100);
                    float endSaturation = 1 - (engine.unlockedDesaturation / 100);
                    float saturation = startSaturation + ((endSaturation - startSaturation) * engine.getAnimationProgress());
                    // setSaturation resets the whole matrix, so the scale applied on the last
                    // frame is not compounded by this frame's postConcat.
                    engine.saturationMatrix.setSaturation(saturation);

                    engine.scaleMatrix.setScale(scale, scale, scale, 1);
                    engine.saturationMatrix.postConcat(new ColorMatrix(engine.scaleMatrix));
                    engine.imagePaint.setColorFilter(new ColorMatrixColorFilter(engine.saturationMatrix));
                    // Centred using integer division. A bitmap larger than the surface gets
                    // negative offsets and is cropped evenly on both sides.
                    canvas.drawBitmap(engine.backgroundImage, (engine.surfaceWidth - engine.backgroundImage.getWidth()) / 2, (engine.surfaceHeight - engine.backgroundImage.getHeight()) / 2, engine.imagePaint);
                }

                Matrix matrix = new Matrix();
                // The rotation in degrees uses the unclamped time. With cycleSpeed 10 the divisor
                // is 11^1.3, about 22.6, giving about 44 degrees per second; cycleSpeed 20 gives 1
                // degree per millisecond.
                double angle = time / Math.pow(21f - engine.cycleSpeed, 1.3);
                matrix.preRotate((float) angle, (float) (engine.surfaceWidth / 2), (float) (engine.surfaceHeight / 2));
                engine.gradient.setLocalMatrix(matrix);
                engine.strokePaint.setStrokeWidth(borderSize);
                
                // Skips the stroke at near-zero width, because Android draws a stroke width of 0
                // as a one-pixel hairline.
                if (borderSize > 0.001f)
                {
                    canvas.drawPath(engine.borderPath, engine.strokePaint);
                }
                // The mask is drawn after the stroke and blacks out everything outside the
                // outline, including the outer half of the stroke and the screen corners.
                canvas.drawPath(engine.maskPath, engine.fillPaint);
                engine.surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
                // Schedule next frame
                engine.handler.post(engine.drawFrame);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);
            // Shows a short toast each time the surface is destroyed.
            Toast.makeText(getApplicationContext(), "edge destroy", Toast.LENGTH_SHORT).show();
        }

        /**
         * Starts the frame loop when the wallpaper is shown and stops it when hidden by removing
         * the queued frame. Showing also restarts the intro timer and re-reads the keyguard.
         */
        @Override
        public final void onVisibilityChanged(boolean visible)
        {
            this.visible = visible;
            if (visible)
            {
                visibleTime = System.nanoTime();
                updateLockState();

                unlocked = !keyguardLocked;
                if (unlocked)
                {
                    // Zeroed because, while unlocked is true, getAnimationProgress returns 1
                    // before it reads unlockTime.
                    unlockTime = 0;
                }
                handler.post(drawFrame);
            }
            else
            {
                handler.removeCallbacks(drawFrame);
            }
        }
    }

    /**
     * Blurs the image with RenderScript at blurRadius. ScriptIntrinsicBlur accepts radii above 0
     * and up to 25, so any other value, including the default of 0, makes setRadius throw, and the
     * catch returns the input unblurred.
     */
    @SuppressLint("NewApi")
    public Bitmap blur(Bitmap input)
    {
        RenderScript rsScript = null;
        try
        {
            rsScript = RenderScript.create(getApplicationContext());
            Allocation inAlloc = Allocation.createFromBitmap(rsScript, input);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.setInput(inAlloc);
            System.gc();//before creating bitmap
            // The result is a new ARGB_8888 bitmap of the same size, so the input bitmap is not
            // modified.
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outAlloc = Allocation.createFromBitmap(rsScript, output);
            theIntrinsic.forEach(outAlloc);
            outAlloc.copyTo(output);
            return output;
        }
        catch (Exception e)
        {
            return input;
        }
        finally
        {
            // Destroyed on every path, so a failed blur does not keep its context.
            if (rsScript != null)
            {
                rsScript.destroy();
            }
        }
    }

    
	/**
	 * Each call creates a new engine with its own settings listener, receiver and frame loop.
	 */
	@Override
	public Engine onCreateEngine() 
    {
        return new BorderEngine();
	}
	
    /**
     * Clears the current wallpaper, then opens the system live-wallpaper chooser with this service
     * preselected. A failed clear is only printed, and a failure to start the chooser is ignored.
     */
    public void resetWallpaper(Context context)
    {
        try
        {
            context.clearWallpaper();
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
        }
        try
        {
            Intent myIntent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            myIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(context, KBHTEHSOT_BorderlightWallpaperService.class));
            context.startActivity(myIntent);
        }
        catch (Exception exception)
        {
        }
    }
}
