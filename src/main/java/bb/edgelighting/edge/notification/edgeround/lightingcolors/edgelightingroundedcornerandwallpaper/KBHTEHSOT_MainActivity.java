/*
 * Serves as the home screen: it sizes three buttons, asks for notification-listener and overlay
 * access after a delay, and sends each button tap to a screen through the shared pendingAction
 * code and pendingIntent. On API 23 and up a tap first goes through a storage permission request,
 * and its grant callback reads pendingAction to pick the lighting screen, the round view, the
 * settings screen or an image share. The lighting path shows a progress dialog and a Facebook
 * interstitial, then starts the target from that ad's dismiss or error callback. The settings path
 * and back navigation show the interstitial held in adManager, which requests a new ad after each
 * close.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper;

import ads.AdRequest;
import ads.InterstitialListener;
import ads.InterstitialManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import preferences.AppPrefs;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.FinishActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.PolicyActivity;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.adclass.MyApplication;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.wallpaperset.MainSettingsActivity;

import com.edge.notify.colors.LauncherActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import helper.ServiceLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class KBHTEHSOT_MainActivity extends Activity {

    /**
     * Target screen chosen by the latest tap; the Facebook ad callbacks read it only when they
     * fire, so a later tap can change where they go.
     */
    public Intent pendingIntent;
    /**
     * Tap code read by the permission callback: 1 lighting, 2 round view, 3 settings, and any
     * other value (4 from share) shares the image.
     */
    public int pendingAction;

    public ImageView wallpaperButton;
    public ImageView startButton;
    public ImageView roundButton;

    public FrameLayout adContainer;
    /**
     * Shown while the Facebook interstitial loads and dismissed by each of its loaded, dismissed
     * and error callbacks.
     */
    public ProgressDialog pd;
    /**
     * Assigned only inside the delayed runnable in onCreate.
     */
    public AppPrefs prefs;

    public InterstitialAd interstitialAd;

    /**
     * Content URI of the most recently shared PNG.
     */
    public Uri imageUri;


    /**
     * Built by initInterstitialAds; loadInterstitial and showInterstitial do nothing while it is
     * null.
     */
    public InterstitialManager adManager;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kbhtehsot_activity_main);
        RelativeLayout rootLayout = findViewById(R.id.rrr);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // These flags only say the device reports each network type, not that it is connected.
        boolean hasWifi = wifiInfo != null;
        boolean hasMobile = mobileInfo != null;

        // This runs 3000 ms after onCreate. Until then prefs stays null, and the
        // keep-screen-on and fullscreen flags are not applied.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Created here rather than at the start of onCreate, so nothing may read prefs
                // during the first 3000 ms.
                prefs = new AppPrefs(KBHTEHSOT_MainActivity.this);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestOverlayPermission();
                // Checks whether the package name appears anywhere in this secure setting's text;
                // a null setting is treated the same as no access and opens the listener settings
                // screen.
                String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                String packageName = getPackageName();

                // check to see if the enabledNotificationListeners String contains our package name
                if (notificationListenerString != null && notificationListenerString.contains(packageName)) {

                    // in this situation the user has already granted the app the Notification access permission
                } else {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        }, 3000);
        // Because && binds tighter than ||, the empty branch runs when either NetworkInfo is null
        // or both are disconnected, and isConnected is called only when both are non-null. The
        // background is set only in the other case.
        if (!hasMobile || !hasWifi || !mobileInfo.isConnected()
                && !wifiInfo.isConnected()) {

        } else {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.bg));
            wallpaperButton = findViewById(R.id.switchwallpaper);
            startButton = findViewById(R.id.btnstart);
            roundButton = findViewById(R.id.btnround);

            // Scales the button to the screen with integer math, multiplying before dividing: on a
            // 720 x 1280 display the width is 720*830/1080 = 553 (truncated from 553.3) and the
            // height is 1280*150/1920 = 100.
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 830 / 1080,
                    getResources().getDisplayMetrics().heightPixels * 150 / 1920);
            btnParams.gravity = Gravity.CENTER;

            startButton.setLayoutParams(btnParams);
            wallpaperButton.setLayoutParams(btnParams);
            roundButton.setLayoutParams(btnParams);

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermissions();
                    } else {
                        pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_LightingActivity.class);
                        startActivity(pendingIntent);
                    }
                }
            });

            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermissions();
                    } else {
                        pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_RoundViewActivity.class);
                        startActivity(pendingIntent);
                    }
                }
            });

            wallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = 3;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermissions();
                    } else {
                        pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, MainSettingsActivity.class);
                        startActivity(pendingIntent);
                    }
                }
            });
        }


        // Runs whatever the network state, so the sizes and listeners below replace any set in the
        // else branch above, and these are the ones a tap reaches.
        wallpaperButton = findViewById(R.id.switchwallpaper);
        startButton = findViewById(R.id.btnstart);
        roundButton = findViewById(R.id.btnround);

        pd = new ProgressDialog(this);
        pd.setMessage("Ads Loading Please Wait....");

        // Order matters: initInterstitialAds creates adManager first, because loadInterstitial
        // returns without requesting an ad while it is null.
        initInterstitialAds(KBHTEHSOT_MainActivity.this);
        loadInterstitial();

        adContainer = findViewById(R.id.adMobView);
        // MyApplication receives the adMobView container to place a banner in.
        MyApplication.loadBannerAd(this, adContainer);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 830 / 1080,
                getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        btnParams.gravity = Gravity.CENTER;


        startButton.setLayoutParams(btnParams);
        wallpaperButton.setLayoutParams(btnParams);
        roundButton.setLayoutParams(btnParams);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    // Below API 23 no permission is needed, so the lighting tap goes straight to
                    // the progress dialog and Facebook ad, and the ad callbacks start the screen.
                    pd.show();
                    pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_LightingActivity.class);
                    loadFacebookInterstitial();
                }
            }
        });

        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_RoundViewActivity.class);
                    startActivity(pendingIntent);
                }
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, MainSettingsActivity.class);
                    startActivity(pendingIntent);
                    // The settings screen is started before the interstitial is shown, and the ad
                    // is skipped if none has loaded yet.
                    showInterstitial();
                }
            }
        });

    }
    /**
     * Requests a new ad only when a manager exists and holds no loaded ad, so repeated calls do
     * not stack requests.
     */
    public void loadInterstitial() {
        if (adManager != null && !adManager.isLoaded()) {
            adManager.delegate.loadAd(new AdRequest.Builder().build().internalRequest);
        }
    }

    /**
     * Does nothing if no ad has loaded yet; the caller's navigation has already happened either
     * way.
     */
    public void showInterstitial() {
        if (adManager != null && adManager.isLoaded()) {
            adManager.delegate.show();
        }
    }


    /**
     * Asks for read and write storage together. Only when both are granted does the callback act
     * on pendingAction; if either is denied, the tap does nothing.
     */
    public void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Mirrors the below-API-23 click paths, so each button behaves the
                            // same once permission is granted.
                            if (pendingAction == 1) {
                                pd.show();
                                pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_LightingActivity.class);
                                loadFacebookInterstitial();
                            } else if (pendingAction == 2) {
                                pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, KBHTEHSOT_RoundViewActivity.class);
                                startActivity(pendingIntent);
                            } else if (pendingAction == 3) {
                                pendingIntent = new Intent(KBHTEHSOT_MainActivity.this, MainSettingsActivity.class);
                                startActivity(pendingIntent);
                                showInterstitial();
                            } else {
                                shareImage();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Continues straight to the system prompt without showing any explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Keeps an existing manager only if it already holds a loaded ad; otherwise it builds a new
     * one using the unit id from LauncherActivity.config.
     */
    public void initInterstitialAds(final Context context) {
        if (adManager != null && adManager.isLoaded()) {
            return;
        }
        adManager = new InterstitialManager(context);
        adManager.setAdUnitId(LauncherActivity.config.getAdMobInter());
        adManager.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Requesting a new ad on close means the next showInterstitial call can find one
                // ready.
                loadInterstitial();
            }

            @Override
            public void onAdFailed(int errorCode) {


            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
            }


            @Override
            public void onAdLeftApp() {
                super.onAdLeftApp();

            }

            @Override
            public void onAdImpression() {

            }
        });
    }

    /**
     * Writes the launcher foreground bitmap as image.png in the external cache, replacing any
     * earlier copy, then offers it with the store-page text through a chooser. A write failure is
     * rethrown unchecked, so the share is not attempted.
     */
    public final void shareImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground);
        File file = new File(getExternalCacheDir() + "/image.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // From API 24 a file URI may not leave the app, so the image goes as a content URI that
        // the receiver is allowed to read.
        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Share Image using"));

    }

    /**
     * From API 23, if the app may not draw over other apps, this opens the overlay permission
     * screen for this package with request code 11; below API 23 it does nothing.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, 11);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling finishes this screen; FinishActivity is still started
        // afterwards, and the interstitial is shown if one is loaded.
        super.onBackPressed();
        Intent intent = new Intent(KBHTEHSOT_MainActivity.this, FinishActivity.class);
        startActivity(intent);

        showInterstitial();
        finish();
    }
    public void onClickMoreapp(View v) {
        String message = "No Internet Connection..";
        int duration = Toast.LENGTH_SHORT;
        boolean internet = true;
        // The network check is delegated to ServiceLauncher; when it reports none, only a short
        // toast appears.
        if (!ServiceLauncher.isNetworkAvailable(this)) {
            internet = false;
        }
        if (internet) {
            // The target address comes from LauncherActivity.config; if no app can open it, a long
            // toast is shown instead.
            Uri uri = Uri.parse(LauncherActivity.config.getMoreapp());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e1) {
                message = "You don't have Google Play installed";
                duration = Toast.LENGTH_LONG;
                Toast.makeText(this, message, duration).show();
            }

        } else {

            Toast.makeText(this, message, duration).show();
        }
    }

    public void onClickShare(View v) {
        // Code 4 matches none of the other branches in the permission callback, so after a grant
        // it reaches shareImage.
        pendingAction = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        } else {
            shareImage();
        }
    }
    public void onClickRate(View v) {
        // Opens this app's own store page, built from the package name; if no app handles the view
        // intent, a long toast is shown.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            String message = "You don't have Google Play installed";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(this, message, duration).show();
        }

    }


    public void onClickPolicy(View v) {
        Intent intent = new Intent(this, PolicyActivity.class);
        startActivity(intent);
    }
    /**
     * Builds a new Facebook interstitial on each call, replacing the field, with the placement id
     * from LauncherActivity.config. Every outcome ends at pendingIntent: either the ad shows and
     * its dismissal starts the screen, or the load error starts it directly.
     */
    public final void loadFacebookInterstitial() {

        interstitialAd = new InterstitialAd(this, LauncherActivity.config.getFbInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

                // Request code 101 is used for the target started after the ad closes.
                startActivityForResult(pendingIntent, 101);

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());

                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Starting the target on error as well means the tap still reaches its screen when
                // no ad can be loaded.
                startActivityForResult(pendingIntent, 101);



            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");

                // The dialog is closed before the ad is shown; starting the target waits for
                // onInterstitialDismissed.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                interstitialAd.show();


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();

    }



    @Override
    public void onResume() {
        // Only defers to Activity; no ad or preference state is paused or resumed in these two
        // callbacks.
        super.onResume();

    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
