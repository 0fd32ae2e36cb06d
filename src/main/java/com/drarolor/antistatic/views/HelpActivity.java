/*
 * Help screen drawn edge to edge. It inflates its layout and checks the two required children by
 * hand, and builds a HelpBinding from them. Missing views stop it with an exception that names the
 * absent id. Once bound, it pads the help container through an insets listener, flattens the
 * action bar, and asks for light status-bar icons. Last, it places a HelpFragment in the help
 * container.
 */
package com.drarolor.antistatic.views;

import auth.HelpBinding;

import app.account.CallbackAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBindings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarolor.antistatic.R;

import help.HelpFragment;

import java.util.Objects;

public final class HelpActivity extends AppCompatActivity {
    public HelpBinding binding;

    @Override
    public final void onCreate(Bundle bundle) {
        // Called before super.onCreate so the content draws behind the system bars. The insets
        // listener set below then supplies the spacing.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(bundle);

        View inflate = getLayoutInflater().inflate(R.layout.activity_help, null, false);

        // i tracks the id being checked, so the exception names the first missing view. If
        // container_help exists but frame_container does not, i holds frame_container's id.
        int i = R.id.container_help;
        LinearLayout container_help = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.container_help);
        if (container_help != null) {
            i = R.id.frame_container;
            View frame_container = ViewBindings.findChildViewById(inflate, R.id.frame_container);
            if (frame_container != null) {
                // Assumes the layout root is a RelativeLayout, and the cast throws otherwise.
                RelativeLayout root = (RelativeLayout) inflate;
                HelpBinding helpBinding = new HelpBinding(root, container_help, frame_container);
                this.binding = helpBinding;
                setContentView(root);

                HelpBinding helpBinding2 = this.binding;
                CallbackAdapter insetsListener = new CallbackAdapter(this, 8);
                ViewCompat.setOnApplyWindowInsetsListener((LinearLayout) helpBinding2.containerHelp, insetsListener);

                ActionBar supportActionBar = getSupportActionBar();
                // Throws if the theme provides no action bar.
                Objects.requireNonNull(supportActionBar);
                supportActionBar.setElevation(0.0f);

                Window window = getWindow();
                View decorView = getWindow().getDecorView();

                // Insets controller matching the running API level
                WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(false);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction backStackRecord = fragmentManager.beginTransaction();
                HelpFragment helpFragment = new HelpFragment();
                // The fragment goes into container_help, while frame_container is only checked and
                // kept in the binding.
                backStackRecord.replace(R.id.container_help, helpFragment, (String) null);
                // commit() is asynchronous, so the fragment attaches after onCreate returns.
                backStackRecord.commit();
                return;
            }
        }
        // Reached only when one of the two required views is missing from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
