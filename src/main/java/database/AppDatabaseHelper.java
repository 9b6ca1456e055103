/*
 * Wraps one SQLite table of apps. insertApp adds rows, and getApps reads them back in ID order
 * with icons fetched from PackageManager. setStatus changes one row by ID, and isChosen tells
 * whether a package has any row with STATUS 0. Icons are never stored; each read looks them up
 * again.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import model.AppInfo;

/**
 * package_list holds one row per launcher app. STATUS 0 marks an app chosen for edge lighting.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    public Context context;

    public AppDatabaseHelper(Context context) {
        super(context, "edge_lighting.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("CREATE TABLE package_list (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PACKAGE TEXT, STATUS INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertApp(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("NAME", app.name);
        values.put("PACKAGE", app.packageName);
        values.put("STATUS", app.status);
        // Returns the new row ID, or -1 if the insert fails.
        return getWritableDatabase().insert("package_list", null, values);
    }

    public ArrayList<AppInfo> getApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // The column order fixes the indexes read below: 0 ID, 1 NAME, 2 PACKAGE, 3 STATUS.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ID, NAME, PACKAGE, STATUS FROM package_list ORDER BY ID", null);
        try {
            while (cursor.moveToNext()) {
                Drawable icon;
                try {
                    icon = packageManager.getApplicationIcon(cursor.getString(2));
                } catch (PackageManager.NameNotFoundException e) {
                    // an app removed since it was stored keeps its row with the default icon
                    icon = packageManager.getDefaultActivityIcon();
                }
                apps.add(new AppInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), icon, cursor.getInt(3)));
            }
        } finally {
            // Closed in finally so an exception on a row still releases the cursor.
            cursor.close();
        }
        return apps;
    }

    public void setStatus(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        // An ID with no row updates nothing and raises nothing.
        getWritableDatabase().update("package_list", values, "ID=?", new String[]{String.valueOf(id)});
    }

    public boolean isChosen(String packageName) {
        // Any matching row counts, so a package stored twice is chosen if either row has STATUS 0;
        // an unknown package gives false.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ID FROM package_list WHERE PACKAGE=? AND STATUS=0", new String[]{packageName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
