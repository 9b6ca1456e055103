/*
 * A plain holder for one package_list row plus the app icon, which is looked up rather than
 * stored.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * One row of package_list. Status 0 means the app is chosen for edge lighting, 1 that it is not.
 */
public class AppInfo {
    /**
     * The table's ID; setStatus uses it to update this row.
     */
    public int id;
    public String name;
    public String packageName;
    public Drawable icon;
    public int status;

    public AppInfo(int id, String name, String packageName, Drawable icon, int status) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.status = status;
    }
}
