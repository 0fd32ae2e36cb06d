package help

import androidx.fragment.app.Fragment
import com.drarolor.antistatic.R

/** The help text: what AntiStatic does, how pairing works and how to restore an app. */
class HelpFragment : Fragment(R.layout.fragment_help)
