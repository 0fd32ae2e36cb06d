package app.ui.apps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.AppEntry;

/** A tap on a row's package name opens the app's Play Store page, as on the restore list. */
public final class PackageClickListener implements View.OnClickListener {
    public final int kind;
    public final AppEntry item;
    public final AppItemViewHolder holder;

    public PackageClickListener(int kind, AppEntry item, AppItemViewHolder holder) {
        this.kind = kind;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.holder.itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + this.item.packageName)));
    }
}
