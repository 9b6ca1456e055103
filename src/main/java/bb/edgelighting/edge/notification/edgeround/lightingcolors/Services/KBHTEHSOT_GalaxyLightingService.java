/*
 * Runs two overlay windows over other apps: a rounded-corner mask with a screen tint, and a timed
 * edge-lighting stroke, each kept in a nullable view field. Each onStartCommand first goes
 * foreground and then acts on the intent's action, adding or removing the corner view, redrawing
 * it, or replacing the edge view and scheduling its removal through removeEdge on handler. Both
 * views read AppPrefs on every draw, so changed settings need only a redraw. After each command
 * and each timed removal, stopIfIdle ends the service once neither view is attached.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;

import preferences.AppPrefs;

/**
 * Draws the rounded-corner overlay and the edge lighting over other apps. Every start carries an
 * action that tells it which saved settings changed; it stops itself when it shows nothing.
 */
public class KBHTEHSOT_GalaxyLightingService extends Service {
    public static final String CHANNEL_ID = "edge_lighting";
    public AppPrefs prefs;
    public WindowManager windowManager;
    public RoundCornerView roundView;
    public EdgeLightingView edgeView;
    /**
     * Created on the thread that builds the service, the main thread, so removeEdge runs there and
     * may touch windows.
     */
    public Handler handler = new Handler();
    /**
     * Fires when the edge duration is over; after hiding the edge it stops the service if the
     * corner overlay is not shown either.
     */
    public final Runnable removeEdge = new Runnable() {
        @Override
        public void run() {
            hideEdge();
            stopIfIdle();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new AppPrefs(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callers start this as a foreground service from API 26 on, which must call startForeground.
        startForeground(1, buildNotification());
        // A null intent gives "", and an intent without an action gives the string "null" from
        // String.valueOf; neither matches a branch, so such a start just reaches stopIfIdle.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        // Tested before the prefix check below, because this action also starts with
        // ACTION_SET_ROUNDED_.
        if (action.equals("ACTION_SET_ROUNDED_VIEW")) {
            if (prefs.isRoundEnabled()) {
                // Adding only when absent keeps a single corner window however often this action
                // arrives.
                if (roundView == null) {
                    roundView = new RoundCornerView(this);
                    windowManager.addView(roundView, overlayParams());
                }
            } else {
                hideRound();
            }
        } else if (action.startsWith("ACTION_SET_ROUNDED_")) {
            // The overlay reads the saved values each time it draws.
            if (roundView != null) {
                roundView.invalidate();
            }
        } else if (action.equals("ACTION_CHANGE_EDGE_TYPE") || action.equals("ACTION_CHANGE_EDGE_TOOLS")) {
            // Removing any current edge view and its pending removal first means a new trigger
            // restarts the full duration instead of stacking windows.
            hideEdge();
            if (prefs.isEdgeEnabled()) {
                edgeView = new EdgeLightingView(this);
                windowManager.addView(edgeView, overlayParams());
                // Defaults to 3000 ms; a stored 1500 removes the edge 1.5 s after this start.
                handler.postDelayed(removeEdge, prefs.preferences.getInt("key_current_edge_duration", 3000));
            }
        }
        // Runs after every action, so a start that leaves both views null, such as a redraw with
        // no corner view, stops the service at once.
        stopIfIdle();
        // A killed service is not restarted, so no overlay comes back on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both windows are removed so none stays attached once the service is gone.
        hideEdge();
        hideRound();
        super.onDestroy();
    }

    /**
     * From API 26 a notification needs a channel, so a low-importance one is created there; older
     * versions build without one.
     */
    public Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .build();
    }

    /**
     * A full-screen window that takes no touch and no focus.
     */
    public WindowManager.LayoutParams overlayParams() {
        // Apps targeting API 26 or later cannot use TYPE_PHONE for overlays, so
        // TYPE_APPLICATION_OVERLAY is used there; older versions keep TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_LAYOUT_IN_SCREEN lets the window cover the whole screen, and TRANSLUCENT lets its
        // transparent parts show the apps beneath.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
    }

    public void hideRound() {
        if (roundView != null) {
            windowManager.removeView(roundView);
            // A null field is what stopIfIdle and the next show check test for.
            roundView = null;
        }
    }

    public void hideEdge() {
        // Also cancels the timed removal, so a stale timer cannot remove a newer edge view.
        handler.removeCallbacks(removeEdge);
        if (edgeView != null) {
            windowManager.removeView(edgeView);
            edgeView = null;
        }
    }

    public void stopIfIdle() {
        if (roundView == null && edgeView == null) {
            // Removes the foreground notification together with stopping.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * The whole screen tinted with the filter colour, and the corners outside a rounded rectangle
     * filled with the corner colour.
     */
    public class RoundCornerView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RoundCornerView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The tint is drawn first and the corners on top. The default filter 0xFFFF9800 at
            // opacity 40 becomes 0x28FF9800, a light tint.
            canvas.drawColor(withAlpha(prefs.getFilterColor(), prefs.getFilterOpacity()));
            // The stored radius is in dp; 15 at density 2.0 gives 30 px.
            float radius = prefs.getRadius() * getResources().getDisplayMetrics().density;
            Path corners = new Path();
            // With EVEN_ODD the area inside both the rectangle and the rounded rectangle is left
            // out, so only the four corner pieces outside the curve get filled.
            corners.setFillType(Path.FillType.EVEN_ODD);
            corners.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            corners.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            paint.setColor(withAlpha(prefs.getRoundColor(), prefs.getOpacity()));
            canvas.drawPath(corners, paint);
        }
    }

    /**
     * A stroke along the screen's edge. Galaxy (type 1) turns a sweep of the colours round the
     * screen; flashing (type 2) blinks the first colour. Higher speeds turn and blink faster.
     */
    public class EdgeLightingView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The animation clock starts when the edge view is created; rotation and blink phase are
         * both measured from this moment.
         */
        public final long startTime = SystemClock.uptimeMillis();

        public EdgeLightingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            // Thickness and radius are stored in dp and scaled to pixels.
            float thickness = prefs.getEdgeThickness() * density;
            float radius = prefs.preferences.getInt("key_edge_radius_round", 10) * density;
            int color = prefs.preferences.getInt("key_current_edge_color", Color.RED);
            int speed = prefs.preferences.getInt("key_current_edge_speed", 500);
            long elapsed = SystemClock.uptimeMillis() - startTime;
            paint.setStrokeWidth(thickness);
            // Clears the previous frame's sweep so the flashing path draws a plain colour.
            paint.setShader(null);
            paint.setColor(color);
            // Any stored type other than 1, including 2, takes the flashing path below.
            if (prefs.preferences.getInt("key_current_edge_lighting_type", 1) == 1) {
                // With mixing, the sweep ends on the colour it starts with, so no hard seam shows
                // where the angle wraps. Without mixing, two equal colours are given because a
                // sweep needs at least two.
                int[] colors = prefs.isMixColorEnabled()
                        ? new int[]{color, prefs.preferences.getInt("key_current_edge_color_2", Color.BLUE), color}
                        : new int[]{color, color};
                SweepGradient sweep = new SweepGradient(getWidth() / 2f, getHeight() / 2f, colors, null);
                android.graphics.Matrix turn = new android.graphics.Matrix();
                // Turns (speed + 1) × 0.36 degrees per second. At speed 500 that is 180.36 degrees
                // after 1000 ms, about one turn every 2 s.
                turn.setRotate(elapsed * (speed + 1) * 0.36f / 1000f % 360, getWidth() / 2f, getHeight() / 2f);
                sweep.setLocalMatrix(turn);
                paint.setShader(sweep);
            } else if ((elapsed / Math.max(50, 2100 - speed)) % 2 == 1) {
                // flashing: every other period is dark
                postInvalidateOnAnimation();
                return;
            }
            // Set after setColor, which replaces the paint's alpha with the colour's own; the
            // default is 200 of 255.
            paint.setAlpha(prefs.preferences.getInt("key_current_edge_alpha_color", 200));
            // A stroke straddles its path, so insetting by half its width keeps the whole stroke
            // on screen.
            float inset = thickness / 2;
            canvas.drawRoundRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), radius, radius, paint);
            // A redraw is requested every frame, so the view animates until it is removed.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Replaces the colour's alpha byte: 0xFFFF9800 with 40 gives 0x28FF9800. Alpha must stay
     * within 0 to 255, since 256 << 24 overflows to 0.
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
