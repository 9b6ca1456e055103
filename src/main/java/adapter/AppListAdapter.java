/*
 * Binds a list of AppInfo rows to recycler rows and turns each row's check box into a writer of
 * that app's STATUS. Ticking or unticking changes STATUS in memory and in package_list through
 * AppDatabaseHelper.setStatus. It then moves appCount on the hosting app list activity and asks it
 * to redraw its heading, so the heading count and the table stay in step.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;
import bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper.KBHTEHSOT_ApplistActivity;
import database.AppDatabaseHelper;
import model.AppInfo;

/**
 * One row per app with its icon, label and a check that is on for STATUS 0. A toggle stores the
 * new STATUS and moves the app list's count.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public Context context;
    public ArrayList<AppInfo> apps;
    public ItemClickListener listener;
    /**
     * Opened on the adapter's context; every toggle writes through it at once.
     */
    public AppDatabaseHelper dbHelper;

    public interface ItemClickListener {
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox check;

        public AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            check = view.findViewById(R.id.app_check);
        }
    }

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, ItemClickListener listener) {
        this.context = context;
        // Keeps the caller's list itself, so status changes made by toggles are visible to the
        // caller too.
        this.apps = apps;
        this.listener = listener;
        this.dbHelper = new AppDatabaseHelper(context);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.kbhtehsot_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.name);
        // A recycled row must not report its old app's change while it is rebound.
        holder.check.setOnCheckedChangeListener(null);
        // Status 0 shows ticked; any other value shows unticked.
        holder.check.setChecked(app.status == 0);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.status = isChecked ? 0 : 1;
                dbHelper.setStatus(app.id, app.status);
                // The cast needs the adapter's context to be the app list activity itself; any
                // other context throws ClassCastException at the first toggle.
                KBHTEHSOT_ApplistActivity activity = (KBHTEHSOT_ApplistActivity) context;
                // Only changes made here move the count, so appCount must start at the number of
                // chosen apps; e.g. a count of 3 becomes 2 after an untick.
                activity.appCount += isChecked ? 1 : -1;
                activity.updateHeading();
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
