/*
 * Click handler that AppListAdapter binds to restore rows: variant 0 goes on the package name text
 * and variant 1 on a user app's action button. Both branches build the store address from the
 * record's package name and start a VIEW intent from the row's context.
 */
package app.ui.restore;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drarolor.antistatic.models.RestorationRecord;

// Opens the Play Store page of the record's package.
public final class StoreLinkClickListener implements View.OnClickListener
{
    /**
     * Any value other than 0 takes the default branch, and the two branches behave the same.
     */
    public final int variant;
    public final AppViewHolder holder;
    public final RestorationRecord record;
    
    public StoreLinkClickListener(final AppViewHolder holder, final RestorationRecord record, final int variant) {
        this.variant = variant;
        this.holder = holder;
        this.record = record;
    }
    
    @Override
    public final void onClick(View view) {
        switch (variant) {
            default: {
                Context context = holder.itemView.getContext();
                String packageName = record.getPackageName();
                Intrinsics.checkNotNullParameter(packageName, "packageName");
                // The package name is appended unencoded after the id= query key, so a name like
                // com.example.app becomes its last segment.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return;
            }
            case 0: {
                Context context = holder.itemView.getContext();
                String packageName = record.getPackageName();
                Intrinsics.checkNotNullParameter(packageName, "packageName");
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return;
            }
        }
    }
}
