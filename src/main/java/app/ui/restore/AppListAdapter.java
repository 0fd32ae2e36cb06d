/*
 * Backs a RecyclerView in one of two modes. Mode 0 lists restoration records through an
 * AsyncListDiffer, shows each app's name, package and system or user type, and sends the action
 * button either to the restore callback or to the Play Store link. Mode 1 lists AppEntry items
 * with a category badge and a checkbox whose state is read from the shared set of checked package
 * names. For each mode, onCreateViewHolder and onBindViewHolder must agree on the holder type.
 */
package app.ui.restore;

import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adb.AppLabelResolver;
import app.adb.ResolvedAppDisplay;
import app.diff.RecordDiffCallback;
import app.model.AppEntry;
import app.ui.apps.AppItemCheckedListener;
import app.ui.apps.AppItemClickListener;
import app.ui.apps.AppItemViewHolder;
import app.ui.apps.PackageClickListener;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.models.RestorationRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * mode is set by the constructor and decides how data and extra are cast. In mode 0, data is the
 * async list differ and extra is the action callback. In mode 1, data is an ArrayList of AppEntry
 * and extra is the HashSet of checked package names.
 */
public final class AppListAdapter extends RecyclerView.Adapter
{
    /**
     * Only 0 and 1 are ever set. Every switch sends any value other than 0 to its default branch,
     * which is the mode-1 code.
     */
    public final int mode;
    public final Object data;
    public final Object extra;
    
    public AppListAdapter(final Function2 extra) {
        this.mode = 0;
        final RecordDiffCallback diffCallback = new RecordDiffCallback();
        // The differ is given this adapter, so it sends its change notifications straight to it
        // once a submitted list has been diffed.
        this.data = new AsyncListDiffer(this, diffCallback);
        this.extra = extra;
    }

    /** Mode 0: shows these records; the differ works out what changed off the main thread. */
    public final void submitList(final List records) {
        ((AsyncListDiffer)this.data).submitList(records);
    }
    
    /**
     * Both arguments are stored as given, not copied, so later changes to the list or the checked
     * set show up on the next bind or count.
     */
    public AppListAdapter(final ArrayList data, final HashSet extra) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(data, "apps");
        Intrinsics.checkNotNullParameter(extra, "checkedState");
        this.data = data;
        this.extra = extra;
    }
    
    @Override
    public final int getItemCount() {
        switch (mode) {
            default: {
                return ((ArrayList)data).size();
            }
            case 0: {
                return ((AsyncListDiffer)data).getCurrentList().size();
            }
        }
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (mode) {
            case 0: {
                final AppViewHolder appViewHolder = (AppViewHolder)holder;
                // getCurrentList is the last list the differ has applied, so position matches what
                // getItemCount reported.
                final RestorationRecord record = (RestorationRecord)((AsyncListDiffer)data).getCurrentList().get(position);
                Intrinsics.checkNotNull(record);
                // The default icon is set first so that the drawable passed to loadAppInfo is this
                // default, not a recycled row's icon.
                appViewHolder.iconView.setImageResource(R.drawable.ic_default_app);
                final View itemView = appViewHolder.itemView;
                final Context context = itemView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                final ResolvedAppDisplay resolved = AppLabelResolver.loadAppInfo(context, record.getPackageName(), null, appViewHolder.iconView.getDrawable(), 4);
                String appName;
                // The stored name wins unless it is blank or equal to the package name. For
                // example, a name of "com.foo" with package "com.foo" falls back to the resolved
                // name.
                if (!StringsKt.isBlank(record.getAppName()) && !Intrinsics.areEqual(record.getAppName(), record.getPackageName())) {
                    appName = record.getAppName();
                }
                else {
                    appName = resolved.name;
                }
                appViewHolder.nameView.setText(appName);
                appViewHolder.packageView.setText(record.getPackageName());
                final Drawable icon = resolved.icon;
                // If nothing was resolved, the default icon set above stays.
                appViewHolder.iconView.setImageDrawable(icon == null ? appViewHolder.iconView.getDrawable() : icon);
                // A recycled row may still show the spinner, a check mark or a disabled button
                // from an earlier click, so all three are reset here.
                appViewHolder.progressBar.setVisibility(View.GONE);
                appViewHolder.actionButton.setVisibility(View.VISIBLE);
                appViewHolder.actionButton.setEnabled(true);
                appViewHolder.packageView.setOnClickListener(new StoreLinkClickListener(appViewHolder, record, 0));
                if (record.isSystemApp()) {
                    appViewHolder.typeView.setText("System");
                    appViewHolder.typeView.setBackgroundColor(-10177034);
                    appViewHolder.actionButton.setText(itemView.getContext().getString(R.string.restore_action));
                    // Only system apps get the restore action, wired to the adapter held by the
                    // holder.
                    appViewHolder.actionButton.setOnClickListener(new ActionClickListener(appViewHolder, appViewHolder.adapter, record));
                    return;
                }
                appViewHolder.typeView.setText("User");
                appViewHolder.typeView.setBackgroundColor(-8271996);
                appViewHolder.actionButton.setText(itemView.getContext().getString(R.string.store_action));
                // User apps get the store link on the action button as well, as variant 1.
                appViewHolder.actionButton.setOnClickListener(new StoreLinkClickListener(appViewHolder, record, 1));
                return;
            }
            default: {
                final AppItemViewHolder itemHolder = (AppItemViewHolder)holder;
                final AppEntry item = (AppEntry)((ArrayList)this.data).get(position);
                final String appName = item.name;
                itemHolder.nameView.setText(appName);
                final String packageName = item.packageName;
                itemHolder.packageView.setText(packageName);
                itemHolder.iconView.setImageDrawable(item.icon);
                // The checks are case-sensitive and the first match wins, so a category such as
                // "Custom Recommended" gets the recommended badge.
                final String string = StringsKt.trim(item.category).toString();
                final View itemView2 = itemHolder.itemView;
                if (StringsKt.contains(string, "Recommended", false)) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText(itemView2.getContext().getString(R.string.badge_recommended));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (StringsKt.contains(string, "LikelySafe", false)) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText(itemView2.getContext().getString(R.string.badge_likely_safe));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (StringsKt.contains(string, "Custom", false)) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText(itemView2.getContext().getString(R.string.badge_custom));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (StringsKt.contains(string, "Unknown", false)) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText(itemView2.getContext().getString(R.string.badge_unknown));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_red);
                }
                else {
                    // Hiding the badge stops a recycled row from keeping a badge that belongs to
                    // another item.
                    itemHolder.badgeView.setVisibility(View.GONE);
                }
                // The old listener is removed before setChecked; otherwise restoring a recycled
                // row's state would fire it and change the checked set for the wrong item.
                itemHolder.checkBox.setOnCheckedChangeListener(null);
                itemHolder.checkBox.setChecked(((HashSet)this.extra).contains(packageName));
                itemHolder.checkBox.setOnCheckedChangeListener(new AppItemCheckedListener(this, item));
                itemView2.setOnClickListener(new AppItemClickListener(itemHolder, 0));
                itemHolder.packageView.setOnClickListener(new PackageClickListener(0, item, itemHolder));
                return;
            }
        }
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        switch (mode) {
            default: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                // Each mode inflates its own row layout and holder type. onBindViewHolder casts the holder to
                // the type made here for the same mode.
                final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_select, viewGroup, false);
                Intrinsics.checkNotNull(inflate);
                return new AppItemViewHolder(inflate);
            }
            case 0: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                final View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_restore, viewGroup, false);
                Intrinsics.checkNotNull(inflate2);
                return new AppViewHolder(this, inflate2);
            }
        }
    }
}
