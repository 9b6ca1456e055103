/*
 * Lists the device's launcher apps in a vertical RecyclerView and hands a count back to the screen
 * that opened it. onCreate counts package_list rows whose STATUS is 0, shows that number in the
 * heading, wires the back button and starts AppLoadTask. The task queries launcher activities
 * sorted by label, then either inserts them into the database on the first launch or reads the
 * stored rows, and onPostExecute gives the resulting list to an AppListAdapter. Pressing back
 * returns appCount as the "Count" extra with RESULT_OK.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors.edgelightingroundedcornerandwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bb.edgelighting.edge.notification.edgeround.lightingcolors.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.AppListAdapter;
import database.AppDatabaseHelper;
import model.AppInfo;
import preferences.AppPrefs;
import util.PathStringHelper;

public class KBHTEHSOT_ApplistActivity extends Activity {
    public Context context;
    public ImageView backButton;
    public TextView headingText;
    public AppListAdapter adapter;
    /**
     * Row count read once in onCreate; updateHeading shows it and onBackPressed returns it.
     */
    public int appCount;
    /**
     * Created empty in onCreate; the first launch appends to it, while later launches replace it
     * with the list read from the database.
     */
    public ArrayList<AppInfo> appList;
    public AppDatabaseHelper dbHelper;
    public PackageManager packageManager;
    public RecyclerView recyclerView;
    public AppPrefs prefs;
    public ProgressBar progressBar;

    /**
     * The package query and database work run in doInBackground off the main thread; onPreExecute
     * and onPostExecute run on the main thread, so the progress bar and adapter are only touched
     * there.
     */
    public class AppLoadTask extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            super.onPreExecute();
            KBHTEHSOT_ApplistActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        public Void doInBackground(Void... params) {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            // Only activities answering MAIN with the LAUNCHER category are returned, so an app
            // appears once for each such activity it declares.
            List<ResolveInfo> queryIntentActivities = KBHTEHSOT_ApplistActivity.this.packageManager.queryIntentActivities(intent, 0);
            // Sorting happens before the inserts, so first-launch rows go into the database in
            // label order.
            Collections.sort(queryIntentActivities, new ResolveInfo.DisplayNameComparator(KBHTEHSOT_ApplistActivity.this.packageManager));
            AppPrefs appPrefs = KBHTEHSOT_ApplistActivity.this.prefs;
            // On the first launch every installed app is stored in the database
            if (appPrefs.preferences.getBoolean(appPrefs.firstLaunchKey, true)) {
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    // This app's own launcher entry is left out of both the database and the list.
                    if (!resolveInfo.activityInfo.applicationInfo.packageName.equals(KBHTEHSOT_ApplistActivity.this.context.getPackageName())) {
                        // The id of -1 is only a placeholder until insertApp returns the new row
                        // id.
                        AppInfo appInfo = new AppInfo(-1, resolveInfo.loadLabel(KBHTEHSOT_ApplistActivity.this.packageManager).toString(), resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.loadIcon(KBHTEHSOT_ApplistActivity.this.packageManager), 1);
                        // insertApp returns a long row id, narrowed here to int.
                        appInfo.id = (int) KBHTEHSOT_ApplistActivity.this.dbHelper.insertApp(appInfo);
                        KBHTEHSOT_ApplistActivity.this.appList.add(appInfo);
                    }
                }
                // The flag is cleared only after the loop, so every later launch takes the else
                // branch and reads the stored rows instead of inserting again.
                appPrefs.editor.putBoolean(appPrefs.firstLaunchKey, false);
                appPrefs.editor.apply();
            } else {
                KBHTEHSOT_ApplistActivity.this.appList = KBHTEHSOT_ApplistActivity.this.dbHelper.getApps();
            }
            return null;
        }

        public void onPostExecute(Void result) {
            KBHTEHSOT_ApplistActivity.this.progressBar.setVisibility(View.GONE);
            // The adapter is built only after loading ends, so the RecyclerView has no adapter
            // while the progress bar shows.
            KBHTEHSOT_ApplistActivity.this.adapter = new AppListAdapter(KBHTEHSOT_ApplistActivity.this.context, KBHTEHSOT_ApplistActivity.this.appList, new AppListAdapter.ItemClickListener() {
            });
            KBHTEHSOT_ApplistActivity.this.recyclerView.setAdapter(KBHTEHSOT_ApplistActivity.this.adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * LightingActivity reads "Count" only for request 563 with RESULT_OK.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        // The value sent is the count from onCreate; nothing on this screen recounts it before
        // returning.
        intent.putExtra("Count", this.appCount);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.kbhtehsot_activity_notification);
        this.appList = new ArrayList<>();
        this.context = this;
        this.backButton = findViewById(R.id.bckk);
        this.prefs = new AppPrefs(this.context);
        this.dbHelper = new AppDatabaseHelper(this);
        this.packageManager = this.context.getPackageManager();
        // Only the ID column is fetched because just the number of matching rows is used.
        Cursor query = this.dbHelper.getReadableDatabase().query("package_list", new String[]{"ID"}, "STATUS=?", new String[]{String.valueOf(0)}, null, null, null, null);
        int count = 0;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    // getCount is read only when moveToFirst succeeds, so an empty result keeps 0;
                    // three rows with STATUS 0 give a heading of "Apps List (3)".
                    count = query.getCount();
                }
            } catch (IllegalStateException ignored) {
                // an unreadable cursor leaves the count at zero
            } catch (Throwable error) {
                query.close();
                throw error;
            }
        }
        query.close();
        this.appCount = count;
        this.headingText = findViewById(R.id.txt_heading);
        // headingText must be assigned first, since updateHeading writes into it.
        updateHeading();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                KBHTEHSOT_ApplistActivity.this.onBackPressed();
            }
        });
        this.recyclerView = findViewById(R.id.notificationList);
        this.progressBar = findViewById(R.id.progressbar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // Started last because onPreExecute shows progressBar at once and onPostExecute needs
        // recyclerView with its layout manager.
        new AppLoadTask().execute(new Void[0]);
    }

    public void updateHeading() {
        // Appends the count and a closing parenthesis to the "Apps List (" prefix.
        this.headingText.setText(PathStringHelper.newBuilder("Apps List (").append(this.appCount).append(")").toString());
    }
}
