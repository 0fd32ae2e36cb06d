/*
 * Row holder for the restore list: it looks up the icon, name, package, type label, action button
 * and progress bar once in the inflated row, and keeps the adapter so click listeners can reach
 * it. Each lookup is checked with Intrinsics, so a layout missing one of these ids fails when the
 * holder is created, not later during binding.
 */
package app.ui.restore;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolor.antistatic.R;
import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

public final class AppViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Handed to ActionClickListener, whose click invokes this adapter's extra function.
     */
    public final AppListAdapter adapter;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView packageView;
    public final TextView typeView;
    public final MaterialButton actionButton;
    public final ProgressBar progressBar;
    
    public AppViewHolder(final AppListAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        final View viewById = view.findViewById(R.id.ivAppIcon);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.iconView = (ImageView)viewById;
        final View viewById2 = view.findViewById(R.id.tvAppName);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        this.nameView = (TextView)viewById2;
        final View viewById3 = view.findViewById(R.id.tvPackageName);
        Intrinsics.checkNotNullExpressionValue(viewById3, "findViewById(...)");
        this.packageView = (TextView)viewById3;
        final View viewById4 = view.findViewById(R.id.tvAppType);
        Intrinsics.checkNotNullExpressionValue(viewById4, "findViewById(...)");
        this.typeView = (TextView)viewById4;
        final View viewById5 = view.findViewById(R.id.btnAction);
        Intrinsics.checkNotNullExpressionValue(viewById5, "findViewById(...)");
        // The cast requires btnAction to be a MaterialButton in the row layout;
        // ActionClickListener and ResultCallback change its text, visibility and enabled state.
        this.actionButton = (MaterialButton)viewById5;
        final View viewById6 = view.findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(viewById6, "findViewById(...)");
        this.progressBar = (ProgressBar)viewById6;
    }
}
