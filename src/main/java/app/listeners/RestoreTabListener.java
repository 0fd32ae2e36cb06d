/*
 * Maps the selected restore tab to a RestoreFilter, stores it on RestoreActivity and reapplies the
 * filter. Unselect and reselect do nothing, so tapping the current tab again does not refresh the
 * list.
 */
package app.listeners;

import com.drarolor.antistatic.views.RestoreActivity;
import com.google.android.material.tabs.TabLayout;

public final class RestoreTabListener implements TabLayout.OnTabSelectedListener {
    public final RestoreActivity activity;

    public RestoreTabListener(RestoreActivity restoreActivity) {
        this.activity = restoreActivity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        Integer num;
        RestoreFilter filter;
        // A null tab gives a null position, which falls through to the ALL filter.
        if (tab != null) {
            num = tab.getPosition();
        } else {
            num = null;
        }
        // Tab 1 shows system apps, tab 2 user apps, anything else all apps
        if (num == null || num.intValue() != 1) {
            if (num == null || num.intValue() != 2) {
                filter = RestoreFilter.ALL;
            } else {
                filter = RestoreFilter.USER;
            }
        } else {
            filter = RestoreFilter.SYSTEM;
        }
        // The filter must be set before applyFilter so that the new value is used.
        this.activity.setCurrentFilter(filter);
        this.activity.applyFilter();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
