/*
 * Settings screen for edge lighting: it loads stored values into switches, seek bars, radio
 * buttons and color cards, and writes each change back to AppPrefs or to the small "enable" and
 * "enablen" preference files. Most changes then send an "ACTION_CHANGE_EDGE_TOOLS" or
 * "ACTION_CHANGE_EDGE_TYPE" intent to KBHTEHSOT_GalaxyLightingService. setCallEnabled and
 * setNotificationEnabled allow those options only while the edge is enabled and
 * ServiceLauncher.checkPermission passes. fromNotification records which of the two ran last, so
 * that request 501 in onActivityResult updates the right switch. The app list is opened as request
 * 563, and the count it returns fills the selected-apps text.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.Services.KBHTEHSOT_GalaxyLightingService;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.adclass.MyApplication;

import colorpicker.ColorPickerDialog;

import database.AppDatabaseHelper;

import helper.ServiceLauncher;

import preferences.AppPrefs;

public class KBHTEHSOT_LightingActivity extends Activity {
    public ImageView backButton;
    public CardView mixColorCard;
    public ToggleButton mixSwitch;
    public Context context;
    public AppPrefs prefs;
    public CardView singleColorCard;
    /**
     * onActivityResult compares request codes against this to react to the overlay permission
     * result.
     */
    public int overlayRequestCode = 101;
    public RadioButton galaxyButton;
    public RadioButton flashingButton;
    public LinearLayout color2Layout;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public SeekBar opacityBar;
    public SeekBar radiusBar;
    public SeekBar speedBar;
    public SeekBar thicknessBar;
    public SeekBar durationBar;
    public RadioGroup lightingTypeGroup;
    public ToggleButton notificationSwitch;
    public ToggleButton callSwitch;
    public ToggleButton enableSwitch;
    /**
     * Stored alpha spans minAlpha to maxAlpha, 20 to 255, while the opacity bar spans 0 to 235 and
     * minAlpha is added back on save.
     */
    public int maxAlpha = 255;
    public int minAlpha = 20;
    public TextView selectedAppsText;
    public FrameLayout adContainer;
    public LinearLayout notificationLayout;
    /**
     * False after setCallEnabled and true after setNotificationEnabled; onActivityResult reads it
     * for request 501.
     */
    public boolean fromNotification = false;
    /**
     * Attached only to callSwitch; the switch state is saved under "enable" in the "enable" file,
     * which onCreate reads back into callSwitch, before routing by view id.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            SharedPreferences.Editor edit = KBHTEHSOT_LightingActivity.this.getSharedPreferences("enable", Context.MODE_PRIVATE).edit();
            edit.putBoolean("enable", isChecked);
            edit.commit();
            switch (compoundButton.getId()) {
                case R.id.switchEnableCall:
                    KBHTEHSOT_LightingActivity.this.setCallEnabled(isChecked);
                    return;
                case R.id.switchEnableNotification:
                    KBHTEHSOT_LightingActivity.this.setNotificationEnabled(isChecked);
                    return;
                default:
                    return;
            }
        }
    };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kbhtehsot_activity_lighting);
        // The screen stays on and the status bar is hidden while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context = this;
        this.prefs = new AppPrefs(this.context);
        new AppDatabaseHelper(this);
        this.galaxyButton = findViewById(R.id.rb_galaxy);
        this.flashingButton = findViewById(R.id.rb_flashing);
        this.selectedAppsText = findViewById(R.id.selectedAppsCount);
        this.backButton = findViewById(R.id.bck);
        this.adContainer = findViewById(R.id.adMobView);
        MyApplication.loadBanner(this, this.adContainer);
        this.durationBar = findViewById(R.id.seekBarDuration);
        this.opacityBar = findViewById(R.id.seekBarLightingOpecity);
        this.radiusBar = findViewById(R.id.seekBarLightingRadious);
        // Radius progress therefore runs from 0 to 20 and is stored as is.
        this.radiusBar.setMax(20);
        this.speedBar = findViewById(R.id.seekBarSpeed);
        this.thicknessBar = findViewById(R.id.seekBarThickness);
        this.lightingTypeGroup = findViewById(R.id.rg);
        this.mixSwitch = findViewById(R.id.switchMixEnable);
        this.enableSwitch = findViewById(R.id.switchEnable);
        this.callSwitch = findViewById(R.id.switchEnableCall);
        // All setChecked and setProgress calls in onCreate come before any listener is attached,
        // so loading saved state fires no listener, writes nothing and starts no service.
        this.callSwitch.setChecked(getSharedPreferences("enable", Context.MODE_PRIVATE).getBoolean("enable", false));
        this.notificationSwitch = findViewById(R.id.switchEnableNotification);
        this.notificationSwitch.setChecked(getSharedPreferences("enablen", Context.MODE_PRIVATE).getBoolean("enablen", false));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // switch size scaled from a 1080x1920 design
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(((screenWidth * 124) / 1080), ((screenHeight * 94) / 1920));
        layoutParams.setMargins(5, 5, 5, 5);
        // One LayoutParams is used for all four switches; on a 720x1280 screen the size is
        // 720*124/1080 = 82 by 1280*94/1920 = 62 pixels.
        this.enableSwitch.setLayoutParams(layoutParams);
        this.mixSwitch.setLayoutParams(layoutParams);
        this.notificationSwitch.setLayoutParams(layoutParams);
        this.callSwitch.setLayoutParams(layoutParams);
        this.notificationLayout = findViewById(R.id.layout_notification);
        this.galaxyButton = findViewById(R.id.rb_galaxy);
        this.flashingButton = findViewById(R.id.rb_flashing);
        this.color2Layout = findViewById(R.id.layout_color2);
        LinearLayout lightingEnableLayout = findViewById(R.id.layout_lighting_enable);
        LinearLayout callEnableLayout = findViewById(R.id.layout_callEnable);
        this.mixColorCard = findViewById(R.id.img_MixColorLighting);
        this.singleColorCard = findViewById(R.id.img_singleColorLighting);
        ImageView showNotificationView = findViewById(R.id.show_notification);
        // Gives a maximum of 255 - 20 = 235.
        this.opacityBar.setMax(this.maxAlpha - this.minAlpha);
        // Duration bar spans 0 to 10000 and speed bar 0 to 2000; both values are stored unchanged.
        this.durationBar.setMax(10000);
        this.speedBar.setMax(2000);
        this.color2Layout.setVisibility(View.GONE);
        // The defaults are opaque blue for the second color and opaque red for the first.
        this.mixColorCard.setCardBackgroundColor(this.prefs.preferences.getInt("key_current_edge_color_2", Color.BLUE));
        this.singleColorCard.setCardBackgroundColor(this.prefs.preferences.getInt("key_current_edge_color", Color.RED));
        this.durationBar.setProgress(this.prefs.preferences.getInt("key_current_edge_duration", 3000));
        // the stored alpha includes the minimum alpha that the bar leaves out
        this.opacityBar.setProgress(this.prefs.preferences.getInt("key_current_edge_alpha_color", 200) - this.minAlpha);
        this.radiusBar.setProgress(this.prefs.preferences.getInt("key_edge_radius_round", 10));
        // Speed is read straight from the "EdgeLightingPrefrences" file, while the speed bar later
        // saves through prefs.editor.
        this.speedBar.setProgress(this.context.getSharedPreferences("EdgeLightingPrefrences", Context.MODE_PRIVATE).getInt("key_current_edge_speed", 500));
        // Thickness is saved under "key_current_edge_thick" when the thickness bar is released.
        this.thicknessBar.setProgress(this.prefs.getEdgeThickness());
        this.enableSwitch.setChecked(this.prefs.isEdgeEnabled());
        this.mixSwitch.setChecked(this.prefs.isMixColorEnabled());
        getSharedPreferences("checkbox", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        this.notificationSwitch.setChecked(getSharedPreferences("enablen", Context.MODE_PRIVATE).getBoolean("enablen", false));
        // Type 1 selects galaxy and is the default; the flashing button writes 2, and any value
        // other than 1 checks flashing.
        if (this.prefs.preferences.getInt("key_current_edge_lighting_type", 1) == 1) {
            this.galaxyButton.setChecked(true);
            this.color2Layout.setVisibility(View.VISIBLE);
        } else {
            this.flashingButton.setChecked(true);
        }
        // Enforces the rule that the second-color row shows only when mix color is on and galaxy
        // is checked, overriding the galaxy branch above when mix is off.
        if (!this.prefs.isMixColorEnabled()) {
            this.color2Layout.setVisibility(View.GONE);
        } else if (this.galaxyButton.isChecked()) {
            this.color2Layout.setVisibility(View.VISIBLE);
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                KBHTEHSOT_LightingActivity.this.onBackPressed();
            }
        });
        this.lightingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Intent intent = new Intent(KBHTEHSOT_LightingActivity.this.context, KBHTEHSOT_GalaxyLightingService.class);
                intent.setAction("ACTION_CHANGE_EDGE_TYPE");
                // Flashing stores type 2 and hides the second color; galaxy stores type 1 and
                // shows it only if mix is on. Any other id changes nothing and starts no service.
                if (checkedId != R.id.rb_flashing) {
                    if (checkedId == R.id.rb_galaxy) {
                        KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_lighting_type", 1);
                        KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                        if (KBHTEHSOT_LightingActivity.this.mixSwitch.isChecked()) {
                            KBHTEHSOT_LightingActivity.this.color2Layout.setVisibility(View.VISIBLE);
                        }
                        ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                    }
                } else {
                    if (KBHTEHSOT_LightingActivity.this.color2Layout.getVisibility() == View.VISIBLE) {
                        KBHTEHSOT_LightingActivity.this.color2Layout.setVisibility(View.GONE);
                    }
                    KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_lighting_type", 2);
                    KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                    // On Android O and later the flashing branch calls startForegroundService
                    // itself and returns; on older versions it falls through to ServiceLauncher,
                    // which the galaxy branch always uses.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        KBHTEHSOT_LightingActivity.this.context.startForegroundService(intent);
                        return;
                    }
                    ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                }
            }
        });
        this.mixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                KBHTEHSOT_LightingActivity.this.prefs.editor.putBoolean("key_edge_mix_color", isChecked);
                KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                // Same visibility rule as onCreate: hidden unless mix is on and galaxy is checked.
                if (!isChecked || !KBHTEHSOT_LightingActivity.this.galaxyButton.isChecked()) {
                    KBHTEHSOT_LightingActivity.this.color2Layout.setVisibility(View.GONE);
                } else {
                    KBHTEHSOT_LightingActivity.this.color2Layout.setVisibility(View.VISIBLE);
                }
                KBHTEHSOT_LightingActivity.this.refreshEdgeService();
            }
        });
        this.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                KBHTEHSOT_LightingActivity.this.prefs.editor.putBoolean("edge_switch_enable", isChecked);
                KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                // Turning the edge off unchecks both switches; each change fires its listener,
                // which clears the call and notification settings in prefs.
                if (!isChecked) {
                    KBHTEHSOT_LightingActivity.this.callSwitch.setChecked(false);
                    KBHTEHSOT_LightingActivity.this.notificationSwitch.setChecked(false);
                } else {
                    // Without overlay permission on Android M and later it returns after saving
                    // "edge_switch_enable", without setting "edge_switch_enableScreen" or
                    // refreshing the service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(KBHTEHSOT_LightingActivity.this.context)) {
                        return;
                    }
                    KBHTEHSOT_LightingActivity.this.prefs.editor.putBoolean("edge_switch_enableScreen", true);
                    KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                }
                KBHTEHSOT_LightingActivity.this.refreshEdgeService();
            }
        });
        this.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The raw switch state goes to the "enablen" file, which onCreate reads back;
                // whether the prefs setting actually turns on is decided in
                // setNotificationEnabled.
                SharedPreferences.Editor edit = KBHTEHSOT_LightingActivity.this.getSharedPreferences("enablen", Context.MODE_PRIVATE).edit();
                edit.putBoolean("enablen", isChecked);
                edit.commit();
                int id = compoundButton.getId();
                if (id == R.id.switchEnableCall) {
                    KBHTEHSOT_LightingActivity.this.setCallEnabled(isChecked);
                } else if (id == R.id.switchEnableNotification) {
                    KBHTEHSOT_LightingActivity.this.setNotificationEnabled(isChecked);
                }
                // The app-list row follows the stored setting, which stays off when the edge is
                // off or notification access is missing.
                int visibility = View.VISIBLE;
                if (!KBHTEHSOT_LightingActivity.this.prefs.isNotificationEnabled()) {
                    visibility = View.GONE;
                }
                KBHTEHSOT_LightingActivity.this.notificationLayout.setVisibility(visibility);
            }
        });
        // The call switch uses the shared field listener rather than an inline one.
        this.callSwitch.setOnCheckedChangeListener(this.checkedListener);
        this.notificationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Request code 563 is the one onActivityResult matches to read the returned
                // "Count".
                KBHTEHSOT_LightingActivity.this.startActivityForResult(new Intent(KBHTEHSOT_LightingActivity.this, KBHTEHSOT_ApplistActivity.class), 563);
            }
        });
        this.singleColorCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ColorPickerDialog(KBHTEHSOT_LightingActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }

                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        // Card color, stored color and service refresh change together; onCancel
                        // leaves all three as they were.
                        KBHTEHSOT_LightingActivity.this.singleColorCard.setCardBackgroundColor(color);
                        KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_color", color);
                        KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                        KBHTEHSOT_LightingActivity.this.refreshEdgeService();
                    }
                }).dialog.show();
            }
        });
        this.mixColorCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ColorPickerDialog(KBHTEHSOT_LightingActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }

                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        // Same steps as the first color, stored under "key_current_edge_color_2".
                        KBHTEHSOT_LightingActivity.this.mixColorCard.setCardBackgroundColor(color);
                        KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_color_2", color);
                        KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                        KBHTEHSOT_LightingActivity.this.refreshEdgeService();
                    }
                }).dialog.show();
            }
        });
        // One listener serves all five bars. When the touch ends, progress takes the value of the
        // bar let go and is saved. Nothing is saved while the enable switch is off.
        this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // Shared by all five bars; it holds the latest value from whichever bar moved.
            public int progress = 0;

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saves only when the touch ends, and only while the enable switch is on; e.g.
            // releasing the opacity bar at 100 stores 20 + 100 = 120. Each branch sends
            // "ACTION_CHANGE_EDGE_TOOLS".
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (KBHTEHSOT_LightingActivity.this.enableSwitch.isChecked()) {
                    this.progress = seekBar.getProgress();
                    Intent intent = new Intent(KBHTEHSOT_LightingActivity.this.context, KBHTEHSOT_GalaxyLightingService.class);
                    switch (seekBar.getId()) {
                        case R.id.seekBarDuration:
                            KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_duration", this.progress);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                            return;
                        case R.id.seekBarLightingOpecity:
                            KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_alpha_color", KBHTEHSOT_LightingActivity.this.minAlpha + this.progress);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                            return;
                        case R.id.seekBarLightingRadious:
                            KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_edge_radius_round", this.progress);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                            return;
                        case R.id.seekBarSpeed:
                            KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_speed", this.progress);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                            return;
                        case R.id.seekBarThickness:
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceLauncher.startService(intent, KBHTEHSOT_LightingActivity.this.context);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.putInt("key_current_edge_thick", this.progress);
                            KBHTEHSOT_LightingActivity.this.prefs.editor.apply();
                            return;
                        default:
                            return;
                    }
                } else {
                    // While disabled the bar stays where it was dragged, but the value is not
                    // saved.
                    Toast.makeText(KBHTEHSOT_LightingActivity.this.context, "Enable Feature before ", Toast.LENGTH_LONG).show();
                }
            }

            // Runs for every step of a drag, so while the enable switch is off a toast is shown
            // for each change.
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                this.progress = progressValue;
                if (KBHTEHSOT_LightingActivity.this.enableSwitch.isChecked()) {
                    this.progress = progressValue;
                    return;
                }
                Toast.makeText(KBHTEHSOT_LightingActivity.this.context, "Enable Feature before ", Toast.LENGTH_LONG).show();
            }
        };
        // Attached after the bars got their stored progress in onCreate, so that loading shows no
        // toast.
        this.opacityBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.radiusBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.durationBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.speedBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.thicknessBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * Sends "ACTION_CHANGE_EDGE_TOOLS" through ServiceLauncher; the mix switch, enable switch,
     * color pickers and overlay result all call it.
     */
    public void refreshEdgeService() {
        Intent intent = new Intent(this.context, KBHTEHSOT_GalaxyLightingService.class);
        intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
        ServiceLauncher.startService(intent, this.context);
    }

    public void setCallEnabled(boolean enabled) {
        this.fromNotification = false;
        if (enabled) {
            // Enabling needs the edge switch on and a passing permission check; if the check
            // fails, nothing is stored and the switch stays checked.
            if (this.prefs.isEdgeEnabled()) {
                if (ServiceLauncher.checkPermission(this)) {
                    this.prefs.setCallEnabled(true);
                }
            } else {
                // Unchecking fires checkedListener again with false, which saves false under
                // "enable" and calls back here to clear the prefs setting.
                this.callSwitch.setChecked(false);
            }
        } else {
            this.prefs.setCallEnabled(false);
        }
    }

    public void setNotificationEnabled(boolean enabled) {
        this.fromNotification = true;
        if (enabled) {
            // Unchecking re-enters the notification switch listener with false, which saves
            // "enablen" as false and runs the disable branch below.
            if (!this.prefs.isEdgeEnabled()) {
                this.notificationLayout.setVisibility(View.GONE);
                this.notificationSwitch.setChecked(false);
            } else if (ServiceLauncher.checkPermission(this)) {
                // The app-list row is shown only once the setting is actually stored as on.
                this.notificationLayout.setVisibility(View.VISIBLE);
                this.prefs.setNotificationEnabled(true);
            }
        } else {
            this.notificationLayout.setVisibility(View.GONE);
            this.prefs.setNotificationEnabled(false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 505) {
            // If the permission check fails after request 505, both switches and both prefs
            // settings are turned off.
            if (!ServiceLauncher.checkPermission(this)) {
                this.notificationSwitch.setChecked(false);
                this.callSwitch.setChecked(false);
                this.prefs.setCallEnabled(false);
                this.prefs.setNotificationEnabled(false);
            }
        }
        if (requestCode == 501) {
            // fromNotification tells which switch asked for the permission. The explicit
            // setNotificationEnabled or setCallEnabled call is needed because setChecked fires no
            // listener when the switch already has that state.
            if (this.fromNotification) {
                if (ServiceLauncher.checkPermission(this)) {
                    this.notificationSwitch.setChecked(true);
                    setNotificationEnabled(true);
                } else {
                    this.notificationSwitch.setChecked(false);
                    setNotificationEnabled(false);
                }
            } else if (ServiceLauncher.checkPermission(this)) {
                this.callSwitch.setChecked(true);
                setCallEnabled(true);
            } else {
                this.callSwitch.setChecked(false);
                setCallEnabled(false);
            }
        }
        // Cancelling the app list leaves the text unchanged.
        if (requestCode == 563 && resultCode == RESULT_OK && intent != null) {
            // A returned Count of 4 shows "(4 apps selected)"; a missing extra shows 0.
            this.selectedAppsText.setText("(" + intent.getIntExtra("Count", 0) + " apps selected)");
        }
        if (requestCode == this.overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this.context)) {
                // Checking enableSwitch fires its listener when the state changes, which with the
                // permission granted saves "edge_switch_enableScreen" and refreshes again.
                refreshEdgeService();
                this.enableSwitch.setChecked(true);
            } else {
                this.enableSwitch.setChecked(false);
            }
        }
    }

    public void onBackPressed() {
        // Opens KBHTEHSOT_MainActivity without calling super, so back does not finish this screen
        // here.
        startActivity(new Intent(this,KBHTEHSOT_MainActivity.class));
    }
}
