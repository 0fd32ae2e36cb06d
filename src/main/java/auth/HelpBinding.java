package auth;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of activity_help.xml, in the form HelpActivity builds it: the root, the fragment's
 * container and the view that spaces the content below the status bar.
 */
public final class HelpBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final LinearLayout containerHelp;
    public final View statusBarSpacer;

    public HelpBinding(RelativeLayout rootView, LinearLayout containerHelp, View statusBarSpacer) {
        this.rootView = rootView;
        this.containerHelp = containerHelp;
        this.statusBarSpacer = statusBarSpacer;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
