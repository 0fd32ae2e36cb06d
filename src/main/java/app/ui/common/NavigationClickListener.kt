package app.ui.common

import android.app.Activity
import android.view.View

/** The toolbar's navigation icon closes the screen. */
class NavigationClickListener(private val activity: Activity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
