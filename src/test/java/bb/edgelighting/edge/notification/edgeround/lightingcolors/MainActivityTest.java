/*
 * Covers the main menu: the launcher opening the main screen, the delayed prompts for overlay and
 * notification access, buttons gated by storage permission through Dexter, and the share, rate,
 * more apps, policy and back actions. Every check reads the intents Robolectric recorded as
 * started; next idles the main looper first so that starts posted to it are recorded before being
 * read. getNextStartedActivity removes what it returns, so consecutive reads walk through the
 * starts one by one.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.edge.notify.colors.LauncherActivity;
import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_LightingActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_MainActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_RoundViewActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.wallpaperset.MainSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * When granted, both storage permissions are in place before creation, so Dexter finds them
     * given and opens no request screen.
     */
    private KBHTEHSOT_MainActivity openMain(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(KBHTEHSOT_MainActivity.class).setup().get();
    }

    private Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainScreenWhichAsksForOverlayAndNotificationAccess() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher's start is read from the application's record and must name the main
        // screen.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(KBHTEHSOT_MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        KBHTEHSOT_MainActivity activity = Robolectric.buildActivity(KBHTEHSOT_MainActivity.class, main).setup().get();
        // Right after setup the main screen has not yet set prefs.
        assertNull(activity.prefs);
        // Three seconds cover the delayed prompts; both settings screens are started for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the most recent start comes first
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay settings screen is requested with request code 11.
        assertEquals(11, overlay.requestCode);
    }

    @Test
    public void notificationAccessAlreadyGrantedOpensNoSettings() {
        // Listing this package among the enabled notification listeners and allowing overlays
        // makes both accesses count as given, so nothing opens after the same delay.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/x.Listener");
        ShadowSettings.setCanDrawOverlays(true);
        KBHTEHSOT_MainActivity activity = openMain(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenTheirScreensOnceStorageIsGranted() {
        // Storage is granted, so each button opens its screen directly.
        KBHTEHSOT_MainActivity activity = openMain(true);
        activity.startButton.performClick();
        // the lighting screen comes through the ad stand-in's onError
        assertStartedForResult(activity, KBHTEHSOT_LightingActivity.class, 101);
        activity.roundButton.performClick();
        assertEquals(KBHTEHSOT_RoundViewActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.wallpaperButton.performClick();
        assertEquals(MainSettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Idles, takes the next start made for a result, and checks its screen and request code.
     */
    private void assertStartedForResult(Activity activity, Class<?> screen, int requestCode) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void deniedStorageOpensNoScreen() {
        // Storage is not granted, so the button must first go to Dexter's request screen.
        KBHTEHSOT_MainActivity activity = openMain(false);
        activity.roundButton.performClick();
        Intent ask = next(activity);
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // Feeds Dexter a denial of both permissions, as if the user refused them.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // only Dexter's own system request was started
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A null component marks an implicit intent, which is Dexter's system permission
            // request and not one of the app's screens.
            assertNull(started.getComponent());
        }
    }

    @Test
    public void shareWritesTheImageAndSendsItWithTheStoreLink() throws Exception {
        KBHTEHSOT_MainActivity activity = openMain(true);
        // null is passed as the clicked view; this test and the next show that the handlers work
        // without one.
        activity.onClickShare(null);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share writes image.png into the external cache directory, and it must not be empty.
        File image = new File(activity.getExternalCacheDir(), "image.png");
        assertTrue(image.length() > 0);
        // other apps get a content URI that they may read, not a file path
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The size behind the content URI equals the file's size, so the URI points at that
        // written file.
        assertEquals(image.length(), app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        // The shared text is the store page for this app's package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateMoreAppsPolicyAndBack() {
        KBHTEHSOT_MainActivity activity = openMain(false);
        activity.onClickRate(null);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), next(activity).getData());
        activity.onClickMoreapp(null);
        // More apps opens whatever link the launcher's config returns.
        assertEquals(Uri.parse(LauncherActivity.config.getMoreapp()), next(activity).getData());
        activity.onClickPolicy(null);
        assertEquals(PolicyActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.onBackPressed();
        // Back starts FinishActivity and finishes the main screen; the close button then finishes
        // FinishActivity as well.
        Intent goodbye = next(activity);
        assertEquals(FinishActivity.class.getName(), goodbye.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Activity finish = Robolectric.buildActivity(FinishActivity.class, goodbye).setup().get();
        finish.findViewById(R.id.btn_close).performClick();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void moreAppsWithoutNetworkToasts() {
        KBHTEHSOT_MainActivity activity = openMain(false);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.onClickMoreapp(null);
        // Without a network more apps starts nothing and shows a toast instead.
        assertNull(next(activity));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }
}
