/*
 * Adds or removes one row's package name in the adapter's selected set each time its checkbox
 * changes.
 */
package app.ui.apps;

import android.widget.CompoundButton;

import app.model.AppEntry;
import app.ui.restore.AppListAdapter;

import java.util.HashSet;

/** Keeps the adapter's set of checked package names in step with a row's checkbox. */
public final class AppItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AppListAdapter adapter;
    public final AppEntry item;

    public AppItemCheckedListener(AppListAdapter adapter, AppEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The adapter's extra field is cast to a HashSet. Because it is a set, adding a name twice
        // or removing an absent one leaves it unchanged.
        HashSet selected = (HashSet) this.adapter.extra;
        if (checked) {
            selected.add(this.item.packageName);
        } else {
            selected.remove(this.item.packageName);
        }
    }
}
