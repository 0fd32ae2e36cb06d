package app.ui.restore;

import kotlin.jvm.internal.Intrinsics;

import H1.m;
import H1.n_2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.adb.AppLabelResolver;
import app.adb.ResolvedAppDisplay;
import app.diff.RecordDiffCallback;
import app.ui.apps.AppItem;
import app.ui.apps.AppItemCheckedListener;
import app.ui.apps.AppItemClickListener;
import app.ui.apps.AppItemViewHolder;
import app.ui.apps.PackageClickListener;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.models.RestorationRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import z0.D_2;
import z0.J;
import z0.h0_2;

/**
 * mode is set by the constructor and decides how data and extra are cast. In mode 0, data is the
 * async list differ and extra is the action callback. In mode 1, data is an ArrayList of AppItem
 * and extra is the HashSet of checked package names.
 */
public final class AppListAdapter extends J
{
    public final int mode;
    public final Object data;
    public final Object extra;
    
    public AppListAdapter(final m extra) {
        this.mode = 0;
        final RecordDiffCallback diffCallback = new RecordDiffCallback();
        final D_2 listListener = new D_2(this);
        final q.e_2 updateCallback = new q.e_2(this);
        // shared background executor for list diffing
        synchronized (z0.b.a) {
            // The executor is created once under the lock and shared by all mode-0 adapters. It
            // runs diffs on two threads.
            if (z0.b.b == null) {
                z0.b.b = Executors.newFixedThreadPool(2);
            }
        }
        final ExecutorService diffExecutor = z0.b.b;
        final r0.a_2 differConfig = new r0.a_2(diffExecutor, diffCallback);
        this.data = new z0.d_2(updateCallback, differConfig);
        ((z0.d_2)this.data).d.add(listListener);
        this.extra = extra;
    }
    
    public AppListAdapter(final ArrayList data, final HashSet extra) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(data, "apps");
        Intrinsics.checkNotNullParameter(extra, "checkedState");
        this.data = data;
        this.extra = extra;
    }
    
    @Override
    public final int a() {
        // default covers mode 1.
        switch (mode) {
            default: {
                return ((ArrayList)data).size();
            }
            case 0: {
                return ((z0.d_2)data).f.size();
            }
        }
    }
    
    @Override
    public final void e(final h0_2 holder, final int n) {
        switch (mode) {
            case 0: {
                final AppViewHolder appViewHolder = (AppViewHolder)holder;
                final RestorationRecord record = (RestorationRecord)((z0.d_2)data).f.get(n);
                Intrinsics.checkNotNull((Object)record);
                // The default icon is set first so a recycled row never keeps the previous app's
                // icon. That drawable is then passed to the resolver and used as the fallback at
                // the end.
                appViewHolder.iconView.setImageResource(R.drawable.ic_default_app);
                final View itemView = appViewHolder.a;
                final Context context = itemView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                final ResolvedAppDisplay resolved = AppLabelResolver.resolve(context, record.getPackageName(), null, appViewHolder.iconView.getDrawable(), 4);
                String appName;
                // A stored name that equals the package name counts as missing, so the resolved
                // label is shown instead.
                if (!n_2.h0((CharSequence)(String)record.getAppName()) && !Intrinsics.areEqual((Object)record.getAppName(), (Object)record.getPackageName())) {
                    appName = record.getAppName();
                }
                else {
                    appName = resolved.label;
                }
                appViewHolder.nameView.setText((CharSequence)appName);
                appViewHolder.packageView.setText((CharSequence)record.getPackageName());
                final Drawable icon = resolved.icon;
                appViewHolder.iconView.setImageDrawable(icon == null ? appViewHolder.iconView.getDrawable() : icon);
                // Every bind resets spinner, visibility and enabled state. A recycled row may
                // still carry the check mark or "Failed" left by ResultCallback.
                appViewHolder.progressBar.setVisibility(View.GONE);
                appViewHolder.actionButton.setVisibility(View.VISIBLE);
                appViewHolder.actionButton.setEnabled(true);
                appViewHolder.packageView.setOnClickListener((View.OnClickListener)new StoreLinkClickListener((AppViewHolder)appViewHolder, record, 0));
                // Only system apps get the restore action through the adapter callback. User apps'
                // button opens the store page instead.
                if (record.isSystemApp()) {
                    appViewHolder.typeView.setText((CharSequence)"System");
                    appViewHolder.typeView.setBackgroundColor(-10177034);
                    appViewHolder.actionButton.setText((CharSequence)itemView.getContext().getString(2131820894));
                    appViewHolder.actionButton.setOnClickListener(new ActionClickListener((AppViewHolder)appViewHolder, appViewHolder.adapter, record));
                    return;
                }
                appViewHolder.typeView.setText((CharSequence)"User");
                appViewHolder.typeView.setBackgroundColor(-8271996);
                appViewHolder.actionButton.setText((CharSequence)itemView.getContext().getString(2131820895));
                appViewHolder.actionButton.setOnClickListener((View.OnClickListener)new StoreLinkClickListener((AppViewHolder)appViewHolder, record, 1));
                return;
            }
            default: {
                final AppItemViewHolder itemHolder = (AppItemViewHolder)holder;
                final AppItem item = (AppItem)((ArrayList)this.data).get(n);
                final String appName = item.name;
                itemHolder.nameView.setText((CharSequence)appName);
                final String packageName = item.packageName;
                itemHolder.packageView.setText((CharSequence)packageName);
                itemHolder.iconView.setImageDrawable(item.icon);
                // Categories are tested in this order and the first match wins. Only "Unknown"
                // gets the red badge, and no match hides the badge.
                final String string = n_2.p0((CharSequence)item.category).toString();
                final View itemView2 = itemHolder.a;
                if (n_2.d0((CharSequence)string, (CharSequence)"Recommended")) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText((CharSequence)itemView2.getContext().getString(2131820899));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (n_2.d0((CharSequence)string, (CharSequence)"LikelySafe")) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText((CharSequence)itemView2.getContext().getString(2131820897));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (n_2.d0((CharSequence)string, (CharSequence)"Custom")) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText((CharSequence)itemView2.getContext().getString(2131820896));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_green);
                }
                else if (n_2.d0((CharSequence)string, (CharSequence)"Unknown")) {
                    itemHolder.badgeView.setVisibility(View.VISIBLE);
                    itemHolder.badgeView.setText((CharSequence)itemView2.getContext().getString(2131820900));
                    itemHolder.badgeView.setBackgroundResource(R.drawable.badge_red);
                }
                else {
                    itemHolder.badgeView.setVisibility(View.GONE);
                }
                // The old listener is removed before setChecked. Otherwise restoring the state of
                // a recycled row would fire the listener left over from its previous item.
                itemHolder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
                // Checked state is keyed by package name, not position, so it survives recycling
                // and list changes.
                itemHolder.checkBox.setChecked(((HashSet)this.extra).contains(packageName));
                itemHolder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new AppItemCheckedListener(this, item));
                itemView2.setOnClickListener((View.OnClickListener)new AppItemClickListener(itemHolder, 0));
                itemHolder.packageView.setOnClickListener((View.OnClickListener)new PackageClickListener(0, item, itemHolder));
                return;
            }
        }
    }
    
    @Override
    public final h0_2 f(final ViewGroup viewGroup, final int n) {
        switch (mode) {
            default: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                // Each mode inflates its own row layout and holder type. e() casts the holder to
                // the type made here for the same mode.
                final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131427366, viewGroup, false);
                Intrinsics.checkNotNull((Object)inflate);
                return new AppItemViewHolder(inflate);
            }
            case 0: {
                Intrinsics.checkNotNullParameter(viewGroup, "parent");
                final View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(2131427390, viewGroup, false);
                Intrinsics.checkNotNull((Object)inflate2);
                return new AppViewHolder((AppListAdapter)this, inflate2);
            }
        }
    }
}
