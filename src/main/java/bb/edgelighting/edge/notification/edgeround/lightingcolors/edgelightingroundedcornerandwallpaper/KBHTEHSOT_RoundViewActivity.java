/*
 * Lets the user switch a rounded-corner overlay on or off and tune its radius, opacity, filter
 * opacity and two colours. onCreate loads the saved values from AppPrefs into the controls before
 * any listener is attached, so restoring them starts nothing. Each later change is written through
 * roundSettings.editor and then sent to KBHTEHSOT_GalaxyLightingService as an Intent action
 * through ServiceLauncher. Turning the feature on from API 23 up needs the overlay permission.
 * Without it, a dialog sends the user to system settings, and onActivityResult sets the switch
 * from what the user chose there.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import preferences.AppPrefs;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_GalaxyLightingService;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.adclass.MyApplication;

import helper.ServiceLauncher;

import colorpicker.ColorPickerDialog;

public class KBHTEHSOT_RoundViewActivity extends Activity {

    public ImageView backgroundView;
    public CardView colorCard, filterColorCard;
    public FrameLayout adContainer;
    public SeekBar radiusSeekBar, opacitySeekBar, filterOpacitySeekBar;
    public ToggleButton enableSwitch;
    public Context context;
    /**
     * Request code for the overlay settings screen; onActivityResult only acts on results carrying
     * this same value.
     */
    public int overlayRequestCode = 101;
    /**
     * Upper end of the opacity bar, the full 0..255 range of an alpha byte.
     */
    public int maxOpacity = 255;
    /**
     * Read through its getters when the screen opens, and written directly through its editor with
     * string keys whenever a control changes.
     */
    public AppPrefs roundSettings;
    public SeekBar.OnSeekBarChangeListener seekBarListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kbhtehsot_activity_round_corner);
        context = this;

        roundSettings = new AppPrefs(context);
        backgroundView = findViewById(R.id.bck1);
        LinearLayout switchEnableLinearLayout = findViewById(R.id.switchEnableLayout);
        radiusSeekBar = findViewById(R.id.seekBarRadious);
        opacitySeekBar = findViewById(R.id.seekBarOpecity);
        filterOpacitySeekBar = findViewById(R.id.seekBarFilterColorOpecity);
        colorCard = findViewById(R.id.img_color);
        filterColorCard = findViewById(R.id.img_filterColor);
        adContainer = findViewById(R.id.adMobView);
        MyApplication.loadAd(this, adContainer);

        enableSwitch = findViewById(R.id.switchEnable);
        // Switch size scaled from a 1080x1920 reference screen
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 124 / 1080, getResources().getDisplayMetrics().heightPixels * 94 / 1920);
        linearLayoutParams.setMargins(5, 5, 5, 5);
        // The size scales from a 1080x1920 reference. For example, a 720x1280 display gives
        // 720*124/1080 = 82 by 1280*94/1920 = 62 pixels, since integer division drops the
        // fractions. A 5 px margin is added on each side.
        enableSwitch.setLayoutParams(linearLayoutParams);
        // The radius bar runs from 0 to 30.
        radiusSeekBar.setMax(30);
        opacitySeekBar.setMax(maxOpacity);

        colorCard.setCardBackgroundColor(roundSettings.getRoundColor());
        filterColorCard.setCardBackgroundColor(roundSettings.getFilterColor());
        radiusSeekBar.setProgress(roundSettings.getRadius());
        opacitySeekBar.setProgress(roundSettings.getOpacity());
        filterOpacitySeekBar.setProgress(roundSettings.getFilterOpacity());
        // Setting the switch before its listener is attached means restoring a saved true does not
        // save again or start the service.
        enableSwitch.setChecked(roundSettings.isRoundEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved before the service is started, so the same
                // ACTION_SET_ROUNDED_VIEW action goes out for both on and off.
                roundSettings.editor.putBoolean("round_corner_switch_enable", isChecked);
                roundSettings.editor.apply();
                // The permission check only matters when turning the feature on on API 23 or
                // later. Turning it off, or running on older versions, goes straight to the
                // service.
                if (!isChecked || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
                    startRoundedService();
                } else {
                    showOverlayPermissionDialog();
                }
            }
        });
        // Tapping the background closes the screen the same way the back key does.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // One listener serves all three bars and picks the preference key and service action by
        // the bar's view id.
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // Takes the value of the bar let go when the touch ends, and is saved then.
            public int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // While the feature is off, the bar still moves but nothing is kept, and a toast
                // appears on every progress step.
                if (enableSwitch.isChecked()) {
                    progress = progressValue;
                } else {
                    Toast.makeText(context, "Enable Feature before ", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (enableSwitch.isChecked()) {
                    progress = seekBar.getProgress();
                    Intent service = new Intent(context, KBHTEHSOT_GalaxyLightingService.class);
                    // Each case saves the value under its own key and then starts the service with
                    // a matching action. A bar with any other id saves nothing.
                    switch (seekBar.getId()) {
                        case R.id.seekBarFilterColorOpecity:
                            roundSettings.editor.putInt("key_opacity_screen_round", progress);
                            roundSettings.editor.apply();
                            service.setAction("ACTION_SET_ROUNDED_COLOR_OPECITY");
                            ServiceLauncher.startService(service, context);
                            return;
                        case R.id.seekBarOpecity:
                            roundSettings.editor.putInt("key_opacity_round", progress);
                            roundSettings.editor.apply();
                            service.setAction("ACTION_SET_ROUNDED_OPECITY");
                            ServiceLauncher.startService(service, context);
                            return;
                        case R.id.seekBarRadious:
                            roundSettings.editor.putInt("key_radius_round", progress);
                            roundSettings.editor.apply();
                            service.setAction("ACTION_SET_ROUNDED_RADIOUS");
                            ServiceLauncher.startService(service, context);
                            return;
                        default:
                            return;
                    }
                } else {
                    Toast.makeText(context, "Enable Feature before ", Toast.LENGTH_LONG).show();
                }

            }
        };
        // The listener is attached only after setProgress has restored the saved values, so
        // restoring them saves nothing and sends nothing.
        radiusSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        opacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        filterOpacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        colorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at blue, whatever colour is saved. Cancelling leaves the
                // card and the saved colour unchanged.
                new ColorPickerDialog(KBHTEHSOT_RoundViewActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        Intent service = new Intent(context, KBHTEHSOT_GalaxyLightingService.class);
                        // The card, the preference and then the service are updated in that order
                        // for each picked colour.
                        colorCard.setCardBackgroundColor(color);
                        service.setAction("ACTION_SET_ROUNDED_COLOR1");
                        roundSettings.editor.putInt("key_color_round", color);
                        roundSettings.editor.apply();
                        ServiceLauncher.startService(service, context);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                }).dialog.show();
            }
        });
        filterColorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the main colour card, but it writes the filter colour key and sends
                // the second colour action.
                new ColorPickerDialog(KBHTEHSOT_RoundViewActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        Intent service = new Intent(context, KBHTEHSOT_GalaxyLightingService.class);
                        filterColorCard.setCardBackgroundColor(color);
                        service.setAction("ACTION_SET_ROUNDED_COLOR2");
                        roundSettings.editor.putInt("key_color_screen_round", color);
                        roundSettings.editor.apply();
                        ServiceLauncher.startService(service, context);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                }).dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shown when the switch is turned on without overlay permission. Because the dialog cannot be
     * cancelled, the user must either go to settings or turn the switch back off.
     */
    public void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Hint");
        builder.setMessage("Allowed to appear on other apps? Please authorize");
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
                    /* * Called when a button is clicked. */
            public void onClick(final DialogInterface dialog, final int which) {
                // Opens the system overlay-permission screen for this package. The result comes
                // back to onActivityResult under overlayRequestCode.
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())), overlayRequestCode);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
                    /* * Called when a button is clicked. */
            public void onClick(final DialogInterface dialog, final int which) {
                // Unchecking fires the switch listener again with false, which saves false and
                // starts the service with the view action.
                enableSwitch.setChecked(false);
            }
        });
        builder.create().show();
    }

    /**
     * Shared by the switch listener and onActivityResult. It sends only the action; the other
     * settings are sent as each one changes.
     */
    public void startRoundedService() {
        Intent service = new Intent(context, KBHTEHSOT_GalaxyLightingService.class);
        service.setAction("ACTION_SET_ROUNDED_VIEW");
        ServiceLauncher.startService(service, context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and any result below API 23, are ignored here.
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                startRoundedService();
                // The switch is usually still checked from the tap that opened the dialog. In that
                // case setChecked(true) fires no change callback, which is why the service is
                // started directly first.
                enableSwitch.setChecked(true);
            } else {
                // Permission was not granted, so unchecking fires the listener, which saves false
                // and starts the service.
                enableSwitch.setChecked(false);
            }
        }
    }
}
