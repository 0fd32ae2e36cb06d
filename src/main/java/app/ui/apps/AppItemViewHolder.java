/*
 * Holds the five child views of one list row, found once when the holder is created so that each
 * rebinding reuses them instead of searching again.
 */
package app.ui.apps;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarolor.antistatic.R;

/** The views of one row of the custom-mode app list. */
public final class AppItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView packageView;
    public final TextView badgeView;
    public final CheckBox checkBox;

    /**
     * Each lookup searches only this row's view. An ID that is missing from the row layout leaves
     * that field null.
     */
    public AppItemViewHolder(View view) {
        super(view);
        this.iconView = view.findViewById(R.id.app_icon);
        this.nameView = view.findViewById(R.id.app_name);
        this.packageView = view.findViewById(R.id.app_package);
        this.badgeView = view.findViewById(R.id.app_badge);
        this.checkBox = view.findViewById(R.id.app_checkbox);
    }
}
