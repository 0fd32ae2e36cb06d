package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.drarolor.antistatic.models.RestorationRecord;

/** History holds one record per package, so a record is the same item when the package is. */
public final class RecordDiffCallback extends DiffUtil.ItemCallback<RestorationRecord> {
    @Override
    public boolean areItemsTheSame(RestorationRecord oldItem, RestorationRecord newItem) {
        return oldItem.getPackageName().equals(newItem.getPackageName());
    }

    @Override
    public boolean areContentsTheSame(RestorationRecord oldItem, RestorationRecord newItem) {
        return oldItem.equals(newItem);
    }
}
