package com.drarolor.antistatic.views;

import auth.HelpBinding;

import app.account.CallbackAdapter;

import compat.InsetsControllerApi30;
import compat.InsetsControllerApi35;
import compat.InsetsControllerLegacy;
import compat.InsetsHelper;
import compat.ViewHelpers;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarolor.antistatic.R;

import flows.AuthFlows;

import appbar.AppBar;

import edge.EdgeToEdgeHelper;

import fragments.FragmentRegistry;
import fragments.FragmentTransactionRecord;

import help.HelpFragment;

import java.util.Objects;
import java.util.WeakHashMap;

import keyboard.KeyboardController;

import base.ContextSource;

public final class HelpActivity extends ContextSource {
    public HelpBinding binding;

    @Override
    public final void onCreate(Bundle bundle) {
        // Edge-to-edge is enabled before super.onCreate, ahead of any content being set.
        EdgeToEdgeHelper.enable(this);
        super.onCreate(bundle);

        View inflate = getLayoutInflater().inflate(R.layout.activity_help, null, false);

        // i holds the id currently being checked, so the exception below names the first missing
        // view.
        int i = R.id.container_help;
        LinearLayout container_help = (LinearLayout) AuthFlows.findChildViewById(inflate, R.id.container_help);
        if (container_help != null) {
            i = R.id.frame_container;
            View frame_container = AuthFlows.findChildViewById(inflate, R.id.frame_container);
            if (frame_container != null) {
                RelativeLayout root = (RelativeLayout) inflate;
                HelpBinding helpBinding = new HelpBinding(root, container_help, frame_container);
                this.binding = helpBinding;
                setContentView(root);

                HelpBinding helpBinding2 = this.binding;
                CallbackAdapter insetsListener = new CallbackAdapter(this, 8);
                WeakHashMap viewMap = ViewHelpers.viewMap;
                InsetsHelper.setOnApplyWindowInsetsListener((LinearLayout) helpBinding2.containerHelp, insetsListener);

                AppBar supportActionBar = getSupportActionBar();
                Objects.requireNonNull(supportActionBar);
                supportActionBar.setElevation(0.0f);

                Window window = getWindow();
                View decorView = getWindow().getDecorView();
                KeyboardController keyboardController = new KeyboardController(decorView, 7);

                // Insets controller matching the running API level
                int i1 = Build.VERSION.SDK_INT;
                (i1 >= 35 ? new InsetsControllerApi35(window, keyboardController) : i1 >= 30 ? new InsetsControllerApi30(window, keyboardController) : new InsetsControllerLegacy(window, keyboardController)).setLightStatusBars(false);

                // The help fragment is added into container_help only after the binding and
                // content view are in place.
                FragmentRegistry fragmentManager = getSupportFragmentManager();
                FragmentTransactionRecord backStackRecord = new FragmentTransactionRecord(fragmentManager);
                HelpFragment helpFragment = new HelpFragment();
                backStackRecord.addOp(R.id.container_help, helpFragment, (String) null, 2);
                backStackRecord.commitInternal(false, true);
                return;
            }
        }
        // Example: if container_help is found but frame_container is not, i already holds
        // frame_container and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
