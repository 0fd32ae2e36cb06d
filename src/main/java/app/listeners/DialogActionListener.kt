package app.listeners

import android.content.DialogInterface
import com.drarolor.antistatic.views.MainActivity

/**
 * The main screen's dialog buttons. Modes 0 (retry) and 6 (check again) start the screen over, so
 * its checks run anew; any other mode leaves it.
 */
class DialogActionListener(private val activity: MainActivity, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0, 6 -> activity.recreate()
            else -> activity.finish()
        }
    }
}
