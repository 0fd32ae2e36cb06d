/*
 * Loads SetupActivity's app list by running PackageListLoader on Dispatchers.Default and then
 * applies the result to the activity's packageList and selectedPackages collections. A non-null
 * error empties both collections, hides the list and buttons, disables Next, and puts the error
 * into the instructions text. Otherwise it refills the collections in place and either notifies
 * the existing adapter or creates one over them.
 */
package app.listeners

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.view.View
import app.model.AppEntry
import app.ui.restore.AppListAdapter
import com.drarolor.antistatic.views.SetupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("NotifyDataSetChanged")
suspend fun setupLoad(
    pref: SharedPreferences,
    activity: SetupActivity,
    selectedPackages: HashSet<String>,
    forceRefresh: Boolean
) {
    val pair = kotlinx.coroutines.withContext(Dispatchers.Default) {
        // The cast expects a Triple of entries, selected names and an optional error; any other
        // result shape fails here with a ClassCastException.
        PackageListLoader(pref, activity, selectedPackages, null, forceRefresh).invokeSuspend(Unit) as Triple<List<AppEntry>, Set<String>, String?>
    }

    val packageList = pair.first
    val newSelected = pair.second
    val error : String? = pair.third

    // A non-null error takes priority, so any list returned with it is discarded.
    if (error != null) {
        //Show error UI
        activity.packageList.clear()
        activity.selectedPackages.clear()
        // If no adapter exists yet, nothing is notified, and this branch does not create one.
        activity.appListAdapter?.notifyDataSetChanged()
        activity.setLoadingState(false)
        activity.appRecyclerView.visibility = View.GONE
        activity.buttonContainer.visibility = View.GONE
        activity.nextButton.isEnabled = false
        activity.setupInstructions.text = error
        return
    } else {
        // OK: update adapter and UI
        activity.packageList.clear()
        activity.packageList.addAll(packageList)
        activity.selectedPackages.clear()
        activity.selectedPackages.addAll(newSelected)
        // notifyDataSetChanged returns Unit, so the run block executes only when appListAdapter is
        // null; the new adapter wraps the same collections that were just refilled.
        activity.appListAdapter?.notifyDataSetChanged() ?: run {
            activity.appListAdapter = AppListAdapter(activity.packageList, activity.selectedPackages)
            activity.appRecyclerView.adapter = activity.appListAdapter
        }
        // The loading state ends on both branches, and only after the collections hold their new
        // contents.
        activity.setLoadingState(false)
    }
}
