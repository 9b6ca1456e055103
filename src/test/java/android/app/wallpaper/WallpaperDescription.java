// Test-host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
// class, which the Android 15 (SDK 35) jar lacks, so every WallpaperManager call failed to load.
package android.app.wallpaper;

/**
 * Empty on purpose: the class only has to exist for the shadow to load.
 */
public final class WallpaperDescription {
}
