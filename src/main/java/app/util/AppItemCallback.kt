package app.util

import androidx.lifecycle.lifecycleScope
import app.listeners.restoreSystemApp
import com.drarolor.antistatic.models.RestorationRecord
import com.drarolor.antistatic.views.RestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The restore list's action: restores the record's app off the main thread and hands the outcome
 * to the row's callback.
 */
class AppItemCallback(private val activity: RestoreActivity, private val kind: Int) :
    (RestorationRecord, (Boolean) -> Unit) -> Unit {
    override fun invoke(record: RestorationRecord, callback: (Boolean) -> Unit) {
        activity.lifecycleScope.launch(Dispatchers.IO) { restoreSystemApp(activity, record, callback) }
    }
}
