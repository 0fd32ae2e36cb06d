/*
 * Turns observed values from MainActivity's view model and callbacks into changes on the main
 * screen, with the mode given at construction deciding how the single argument is read. Modes 0
 * and 2 show the expiry dialog from a BindingStatus, and modes 1 and 3 show a connection-required
 * dialog from a String. Modes 4 to 7 handle a status string and three Boolean flags. Mode 8
 * switches which layout sections are visible according to a ProcessState, and any other mode shows
 * a Snackbar. Modes 4, 7, 8 and the fallback read the activity's binding directly and throw if it
 * has not been assigned yet; invoke returns Unit in every case.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import app.adb.BindingStatus;
import app.adb.RestorationHistory;
import app.databinding.ActivityMainBinding;
import app.model.OptimizationProgress;
import androidx.preference.PreferenceManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import setup.ProcessState;

import java.util.Collection;

public final class MainStateObserver implements Function1 {
    /**
     * Picks the branch in invoke and fixes the type the argument must have; a value of another
     * type fails with ClassCastException at that branch's cast.
     */
    public final int mode;
    public final MainActivity activity;

    /**
     * mode is not range-checked: values 0 to 8 have their own branches and every other int reaches
     * the Snackbar fallback.
     */
    public MainStateObserver(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object p) {
        // One Unit instance is the return value of every branch, including the early return from
        // the loading layout.
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Modes 0 and 2 behave the same; a null result throws from the Kotlin null check
                // before any dialog is shown.
                BindingStatus result = (BindingStatus) p;
                int i = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(result, "result");
                mainActivity.showExpiryDialog(result.nextSwitchEligibleAt);
                break;
            case 1:
                // Modes 1 and 3 behave the same; the string becomes the dialog message and must
                // not be null.
                String message = (String) p;
                int i2 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(message, "message");
                mainActivity.showConnectionRequiredDialog(message);
                break;
            case 2:
                BindingStatus result2 = (BindingStatus) p;
                int i3 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(result2, "result");
                mainActivity.showExpiryDialog(result2.nextSwitchEligibleAt);
                break;
            case 3:
                String error = (String) p;
                int i4 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(error, "error");
                mainActivity.showConnectionRequiredDialog(error);
                break;
            case 4:
                // binding is re-read and checked before each use; if it was never assigned, the
                // check throws UninitializedPropertyAccessException naming "binding" instead of a
                // NullPointerException.
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The text is set first; MainActivityTask mode 0 is then posted to contentView, so
                // it runs later on the UI thread's message queue rather than inside this call.
                activityMainBinding.statusText.setText((String) p);
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                if (activityMainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityMainBinding2.contentView.post(new MainActivityTask(mainActivity, 0));
                break;
            case 5:
                Boolean bool = (Boolean) p;
                // areEqual treats null like false, so only an explicit TRUE schedules
                // MainActivityTask mode 1 on the UI thread; false or null does nothing.
                if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 1));
                }
                break;
            case 6:
                Boolean bool2 = (Boolean) p;
                // Restarts only when the flag is TRUE and the stage is IDLE; in any other stage
                // the signal is ignored. A fresh MainActivity is started, every activity in the
                // task is finished, and System.exit(0) ends the process, so no code after this
                // point runs.
                if (Intrinsics.areEqual(bool2, Boolean.TRUE) && mainActivity.getViewModel().getStageView().getValue() == ProcessState.IDLE) {
                    mainActivity.startActivity(new Intent(mainActivity, (Class<?>) MainActivity.class));
                    mainActivity.finishAffinity();
                    System.exit(0);
                }
                break;
            case 7:
                Boolean bool3 = (Boolean) p;
                // Unlike modes 5 and 6, a null flag is rejected here: checkNotNull throws before
                // either view changes.
                Intrinsics.checkNotNull(bool3);
                boolean enabled = bool3.booleanValue();
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                if (activityMainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityMainBinding3.startButton.setEnabled(enabled);
                ActivityMainBinding activityMainBinding4 = mainActivity.binding;
                if (activityMainBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The progress bar mirrors the button. An enabled button hides the bar with
                // INVISIBLE, which keeps its layout space, and a disabled button shows it.
                activityMainBinding4.progressBar.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
                break;
            case 8:
                ProcessState processState = (ProcessState) p;
                // Maps the state to its declaration position plus one, with null mapped to -1; the
                // first ProcessState constant gives 1 and the third gives 3. Positions 1 to 4 each
                // get their own layout below, while null or any later constant falls through to
                // the loading layout.
                int ordinal = processState == null ? -1 : processState.ordinal() + 1;
                if (ordinal == 1) {
                    // First-state layout: only the actions section is visible, with the hint shown
                    // and the restore, change-mode and history buttons hidden.
                    ActivityMainBinding activityMainBinding5 = mainActivity.binding;
                    if (activityMainBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding5.loadingSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding6 = mainActivity.binding;
                    if (activityMainBinding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding6.idleSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding7 = mainActivity.binding;
                    if (activityMainBinding7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding7.actionsSection.root.setVisibility(View.VISIBLE);
                    ActivityMainBinding activityMainBinding8 = mainActivity.binding;
                    if (activityMainBinding8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding8.optimizingSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding9 = mainActivity.binding;
                    if (activityMainBinding9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding9.cardsSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding10 = mainActivity.binding;
                    if (activityMainBinding10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The hint and buttons are looked up by id inside actionsSection's root and
                    // null-checked, so a layout without one of these ids skips that view instead
                    // of failing.
                    View preStateHint = activityMainBinding10.actionsSection.root.findViewById(R.id.preStateHint);
                    if (preStateHint != null) {
                        preStateHint.setVisibility(View.VISIBLE);
                    }
                    ActivityMainBinding activityMainBinding11 = mainActivity.binding;
                    if (activityMainBinding11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    Button button = (Button) activityMainBinding11.actionsSection.root.findViewById(R.id.restoreDebloatButton);
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                    ActivityMainBinding activityMainBinding12 = mainActivity.binding;
                    if (activityMainBinding12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    MaterialButton materialButton = (MaterialButton) activityMainBinding12.actionsSection.root.findViewById(R.id.changeModeButton);
                    if (materialButton != null) {
                        materialButton.setVisibility(View.GONE);
                    }
                    ActivityMainBinding activityMainBinding13 = mainActivity.binding;
                    if (activityMainBinding13 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    MaterialButton materialButton2 = (MaterialButton) activityMainBinding13.actionsSection.root.findViewById(R.id.historyButton);
                    if (materialButton2 != null) {
                        materialButton2.setVisibility(View.GONE);
                    }
                } else if (ordinal == 2) {
                    // Second-state layout: the actions section is visible with the hint hidden,
                    // and the restore and change-mode buttons are shown and wired to
                    // MainActionClickListener modes 1 and 2.
                    ActivityMainBinding activityMainBinding36 = mainActivity.binding;
                    if (activityMainBinding36 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding36.loadingSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding37 = mainActivity.binding;
                    if (activityMainBinding37 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding37.idleSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding38 = mainActivity.binding;
                    if (activityMainBinding38 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding38.actionsSection.root.setVisibility(View.VISIBLE);
                    ActivityMainBinding activityMainBinding39 = mainActivity.binding;
                    if (activityMainBinding39 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding39.optimizingSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding40 = mainActivity.binding;
                    if (activityMainBinding40 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding40.cardsSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding41 = mainActivity.binding;
                    if (activityMainBinding41 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View hint = activityMainBinding41.actionsSection.root.findViewById(R.id.preStateHint);
                    if (hint != null) {
                        hint.setVisibility(View.GONE);
                    }
                    ActivityMainBinding activityMainBinding42 = mainActivity.binding;
                    if (activityMainBinding42 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View restoreButton = (Button) activityMainBinding42.actionsSection.root.findViewById(R.id.restoreDebloatButton);
                    if (restoreButton != null) {
                        restoreButton.setVisibility(View.VISIBLE);
                    }
                    ActivityMainBinding activityMainBinding43 = mainActivity.binding;
                    if (activityMainBinding43 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View changeModeButton = (MaterialButton) activityMainBinding43.actionsSection.root.findViewById(R.id.changeModeButton);
                    if (changeModeButton != null) {
                        changeModeButton.setVisibility(View.VISIBLE);
                    }
                    ActivityMainBinding activityMainBinding44 = mainActivity.binding;
                    if (activityMainBinding44 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The buttons made visible above are fetched again by id here to attach their
                    // click listeners; a missing id leaves that button without one.
                    View restoreButton2 = (Button) activityMainBinding44.actionsSection.root.findViewById(R.id.restoreDebloatButton);
                    if (restoreButton2 != null) {
                        restoreButton2.setOnClickListener(new MainActionClickListener(mainActivity, 1));
                    }
                    ActivityMainBinding activityMainBinding45 = mainActivity.binding;
                    if (activityMainBinding45 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View changeModeButton2 = (MaterialButton) activityMainBinding45.actionsSection.root.findViewById(R.id.changeModeButton);
                    if (changeModeButton2 != null) {
                        changeModeButton2.setOnClickListener(new MainActionClickListener(mainActivity, 2));
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                    // A custom mode change may have requested an optimization run on the next visit
                    if (preferences.getBoolean("pending_custom_mode_optimization", false)) {
                        // The flag is cleared and applied before the optimization starts, so a
                        // later emission of this same state does not start it a second time.
                        SharedPreferences.Editor pendingEditor = preferences.edit();
                        pendingEditor.putBoolean("pending_custom_mode_optimization", false);
                        pendingEditor.apply();
                        mainActivity.startCustomModeOptimization();
                    }
                    ActivityMainBinding activityMainBinding46 = mainActivity.binding;
                    if (activityMainBinding46 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View historyButton = (MaterialButton) activityMainBinding46.actionsSection.root.findViewById(R.id.historyButton);
                    // The history button is shown and given MainActionClickListener mode 3 only
                    // when RestorationHistory holds at least one entry; an empty history hides it.
                    if (!((Collection) RestorationHistory.loadHistory(mainActivity)).isEmpty()) {
                        if (historyButton != null) {
                            historyButton.setVisibility(View.VISIBLE);
                        }
                        if (historyButton != null) {
                            historyButton.setOnClickListener(new MainActionClickListener(mainActivity, 3));
                        }
                    } else if (historyButton != null) {
                        historyButton.setVisibility(View.GONE);
                    }
                } else if (ordinal == 4) {
                    // Fourth-state layout: only the cards section is visible.
                    ActivityMainBinding activityMainBinding14 = mainActivity.binding;
                    if (activityMainBinding14 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding14.loadingSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding15 = mainActivity.binding;
                    if (activityMainBinding15 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding15.idleSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding16 = mainActivity.binding;
                    if (activityMainBinding16 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding16.actionsSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding17 = mainActivity.binding;
                    if (activityMainBinding17 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding17.optimizingSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding18 = mainActivity.binding;
                    if (activityMainBinding18 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding18.cardsSection.root.setVisibility(View.VISIBLE);
                    mainActivity.getViewModel();
                    // Stores the current Build.DISPLAY under last_build_number, overwriting any
                    // earlier value; apply() writes asynchronously and reports no failure.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                    Intrinsics.checkNotNull(sharedPreferences);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("last_build_number", Build.DISPLAY);
                    editor.apply();
                    // Only an explicit TRUE counts as granted, so a null access value shows the
                    // premium card just as FALSE does.
                    boolean accessGranted = Intrinsics.areEqual(mainActivity.getViewModel().getAccessGranted().getValue(), Boolean.TRUE);
                    ActivityMainBinding activityMainBinding19 = mainActivity.binding;
                    if (activityMainBinding19 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View premiumCard = (MaterialCardView) activityMainBinding19.cardsSection.root.findViewById(R.id.premiumCard);
                    ActivityMainBinding activityMainBinding20 = mainActivity.binding;
                    if (activityMainBinding20 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    View selectiveRemovalCard = (MaterialCardView) activityMainBinding20.cardsSection.root.findViewById(R.id.selectiveRemovalCard);
                    // The two cards are shown one at a time: granted access shows the
                    // selective-removal card and hides the premium card, and denied access does
                    // the reverse.
                    if (accessGranted) {
                        if (premiumCard != null) {
                            premiumCard.setVisibility(View.GONE);
                        }
                        if (selectiveRemovalCard != null) {
                            selectiveRemovalCard.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (premiumCard != null) {
                            premiumCard.setVisibility(View.VISIBLE);
                        }
                        if (selectiveRemovalCard != null) {
                            selectiveRemovalCard.setVisibility(View.GONE);
                        }
                        // The three count lines are filled only without access, when progress
                        // exists and its first count is above zero. For example, first 5 puts 5,
                        // second and third into their format strings, while first 0 leaves the
                        // views' earlier text unchanged.
                        OptimizationProgress optimizationProgress = (OptimizationProgress) mainActivity.getViewModel().getProgress().getValue();
                        if (optimizationProgress != null) {
                            int firstCount = optimizationProgress.first;
                            if (firstCount > 0) {
                                ActivityMainBinding activityMainBinding21 = mainActivity.binding;
                                if (activityMainBinding21 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                // Each text view is looked up by id within the cards section; a
                                // missing one is skipped and the other two are still filled.
                                TextView textView = (TextView) activityMainBinding21.cardsSection.root.findViewById(R.id.event_event_dt);
                                if (textView != null) {
                                    textView.setText(mainActivity.getString(R.string.simulation_dt_optimizations, Integer.valueOf(firstCount)));
                                }
                                ActivityMainBinding activityMainBinding22 = mainActivity.binding;
                                if (activityMainBinding22 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                TextView textView2 = (TextView) activityMainBinding22.cardsSection.root.findViewById(R.id.event_event_net);
                                if (textView2 != null) {
                                    textView2.setText(mainActivity.getString(R.string.simulation_net_optimizations, Integer.valueOf(optimizationProgress.second)));
                                }
                                ActivityMainBinding activityMainBinding23 = mainActivity.binding;
                                if (activityMainBinding23 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                TextView textView3 = (TextView) activityMainBinding23.cardsSection.root.findViewById(R.id.event_event_aud);
                                if (textView3 != null) {
                                    textView3.setText(mainActivity.getString(R.string.simulation_aud_optimizations, Integer.valueOf(optimizationProgress.third)));
                                }
                            }
                        }
                    }
                } else {
                    // Any position other than 3 here, including null (-1) and positions beyond 4,
                    // shows only the loading section and returns at once.
                    if (ordinal != 3) {
                        ActivityMainBinding activityMainBinding24 = mainActivity.binding;
                        if (activityMainBinding24 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityMainBinding24.loadingSection.setVisibility(View.VISIBLE);
                        ActivityMainBinding activityMainBinding25 = mainActivity.binding;
                        if (activityMainBinding25 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityMainBinding25.idleSection.setVisibility(View.GONE);
                        ActivityMainBinding activityMainBinding26 = mainActivity.binding;
                        if (activityMainBinding26 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityMainBinding26.actionsSection.root.setVisibility(View.GONE);
                        ActivityMainBinding activityMainBinding27 = mainActivity.binding;
                        if (activityMainBinding27 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityMainBinding27.optimizingSection.root.setVisibility(View.GONE);
                        ActivityMainBinding activityMainBinding28 = mainActivity.binding;
                        if (activityMainBinding28 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityMainBinding28.cardsSection.root.setVisibility(View.GONE);
                        return unit;
                    }
                    // Third-state layout: only the optimizing section is visible, and its text1
                    // view gets a time estimate derived from the alive time.
                    ActivityMainBinding activityMainBinding29 = mainActivity.binding;
                    if (activityMainBinding29 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding29.loadingSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding30 = mainActivity.binding;
                    if (activityMainBinding30 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding30.idleSection.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding31 = mainActivity.binding;
                    if (activityMainBinding31 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding31.actionsSection.root.setVisibility(View.GONE);
                    ActivityMainBinding activityMainBinding32 = mainActivity.binding;
                    if (activityMainBinding32 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding32.optimizingSection.root.setVisibility(View.VISIBLE);
                    ActivityMainBinding activityMainBinding33 = mainActivity.binding;
                    if (activityMainBinding33 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding33.cardsSection.root.setVisibility(View.GONE);
                    Long l = (Long) mainActivity.getViewModel().getAliveTimeView().getValue();
                    // The alive time in milliseconds is divided by 60000 and truncated: 150000 ms
                    // gives 2 minutes, 59999 ms gives 0, and a null value also gives 0.
                    int minutes = (int) ((l != null ? l.longValue() : 0L) / 60000);
                    ActivityMainBinding activityMainBinding34 = mainActivity.binding;
                    if (activityMainBinding34 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The message view is found by the platform id android.R.id.text1 within the
                    // optimizing section; if it is absent, the section still shows but without the
                    // estimate.
                    Object messageView = activityMainBinding34.optimizingSection.root.findViewById(android.R.id.text1);
                    if (messageView != null) {
                        ((TextView) messageView).setText("Optimizing your device, this can take up to " + minutes + " minutes. Feel free to browse to another app, but be sure to keep this one open in the background.");
                    }
                }
                break;
            default:
                // Any mode above 8 treats p as a String and passes it to a long Snackbar. A null
                // string shows nothing.
                String text = (String) p;
                if (text != null) {
                    ActivityMainBinding activityMainBinding35 = mainActivity.binding;
                    if (activityMainBinding35 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The Snackbar is attached to the root view and stays on screen for
                    // LENGTH_LONG.
                    Snackbar.make(activityMainBinding35.rootView, text, Snackbar.LENGTH_LONG).show();
                } else {
                }
                break;
        }
        return unit;
    }
}
