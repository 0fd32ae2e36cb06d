/*
 * Click handler for a restore row's action button. It swaps the button for the progress bar, then
 * passes the row's record and a kind-0 ResultCallback to the adapter's extra function, which is
 * the action callback given to the mode-0 constructor.
 */
package app.ui.restore;

import kotlin.jvm.functions.Function2;

import android.view.View;

import com.drarolor.antistatic.models.RestorationRecord;

public final class ActionClickListener implements View.OnClickListener
{
    public final AppViewHolder holder;
    public final AppListAdapter adapter;
    public final RestorationRecord record;
    
    public ActionClickListener(final AppViewHolder holder, final AppListAdapter adapter, final RestorationRecord record) {
        this.holder = holder;
        this.adapter = adapter;
        this.record = record;
    }
    
    @Override
    public final void onClick(final View view) {
        final AppViewHolder appViewHolder = this.holder;
        final AppListAdapter appListAdapter = this.adapter;
        final RestorationRecord restorationRecord = this.record;
        // The progress bar stays visible until that callback reports a result and shows the button
        // again.
        appViewHolder.progressBar.setVisibility(View.VISIBLE);
        appViewHolder.actionButton.setVisibility(View.GONE);
        ((Function2)appListAdapter.extra).invoke((Object)restorationRecord, new ResultCallback(appViewHolder, 0));
    }
}
