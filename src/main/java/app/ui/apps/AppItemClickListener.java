package app.ui.apps;

import android.view.View;

/** A tap anywhere on a row toggles its checkbox, and so the selection. */
public final class AppItemClickListener implements View.OnClickListener {
    public final AppItemViewHolder holder;
    public final int kind;

    public AppItemClickListener(AppItemViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.holder.checkBox.toggle();
    }
}
