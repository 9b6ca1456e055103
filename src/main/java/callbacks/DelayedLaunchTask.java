/*
 * Holds one activity and, when run, checks the current live wallpaper, handing off to
 * resetWallpaper when that wallpaper is not this app's service.
 */
package callbacks;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_BorderlightWallpaperService;

/**
 * Opens the live-wallpaper picker with the border-light wallpaper chosen, unless it is already
 * the live wallpaper.
 */
public class DelayedLaunchTask implements Runnable {
    public final Activity activity;

    public DelayedLaunchTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WallpaperInfo info = WallpaperManager.getInstance(activity).getWallpaperInfo();
        // getWallpaperInfo returns null when a static image is the wallpaper, so that case also
        // goes on to resetWallpaper.
        if (info == null || !info.getServiceName().equals(KBHTEHSOT_BorderlightWallpaperService.class.getName())) {
            new KBHTEHSOT_BorderlightWallpaperService().resetWallpaper(activity);
        }
    }
}
