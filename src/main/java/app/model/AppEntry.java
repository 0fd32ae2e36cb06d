package app.model;

import android.graphics.drawable.Drawable;

/** One app of the custom-mode list: its label, package, icon and removal category. */
public final class AppEntry {
    public final String name;
    public final String packageName;
    public final Drawable icon;
    public final String category;

    public AppEntry(String name, String packageName, Drawable icon, String category) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.category = category;
    }
}
