/*
 * Inflates activity_main with no parent and looks up each view once by ID, keeping them in final
 * fields so callers avoid repeated lookups. Five of the IDs are wrapped in Section or Status
 * holders, which keep only that view, while the rest are stored as their own view type. The
 * constructor is private, so inflate is the only way to build one, and getRoot returns the
 * inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drarolor.antistatic.R;

/**
 * View binding of activity_main.xml, written the way the view-binding generator writes them. Its
 * callers read the root views as fields, and each section's views through its root.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final View rootView;
    public final View statusBarSpacer;
    public final View contentView;
    public final Status networkStatus;
    public final View errorView;
    public final Section loadingLayout;
    public final View loadingSection;
    public final View idleSection;
    public final Section actionsSection;
    public final Button startButton;
    public final ProgressBar progressBar;
    public final Section optimizingSection;
    public final Section cardsSection;
    public final ScrollView scrollView;
    public final TextView statusText;
    public final EditText searchInput;

    /**
     * Every lookup searches the freshly inflated root. When the layout lacks an ID, findViewById
     * returns null, so the field or the wrapper's root holds null.
     */
    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        statusBarSpacer = rootView.findViewById(R.id.statusBarSpacer);
        contentView = rootView.findViewById(R.id.contentView);
        networkStatus = new Status(rootView.findViewById(R.id.statusLayout));
        errorView = rootView.findViewById(R.id.errorView);
        loadingLayout = new Section(rootView.findViewById(R.id.loadingLayout));
        loadingSection = rootView.findViewById(R.id.loadingSection);
        idleSection = rootView.findViewById(R.id.idleSection);
        actionsSection = new Section(rootView.findViewById(R.id.actionsSection));
        startButton = rootView.findViewById(R.id.startButton);
        progressBar = rootView.findViewById(R.id.progressBar);
        optimizingSection = new Section(rootView.findViewById(R.id.optimizingSection));
        cardsSection = new Section(rootView.findViewById(R.id.cardsSection));
        scrollView = rootView.findViewById(R.id.scrollView);
        statusText = rootView.findViewById(R.id.statusText);
        searchInput = rootView.findViewById(R.id.searchInput);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout attributes have no parent
        // to resolve against, and the tree stays detached until the caller adds it.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /** One section of the screen. */
    public static final class Section {
        /**
         * Only the section's root is kept, so callers reach the section's child views through it.
         */
        public final View root;

        Section(View root) {
            this.root = root;
        }
    }

    /** The network status line. */
    public static final class Status {
        /**
         * Only the status line's root is kept, and its children are reached through it.
         */
        public final View statusLayout;

        Status(View statusLayout) {
            this.statusLayout = statusLayout;
        }
    }
}
