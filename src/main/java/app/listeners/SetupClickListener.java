/*
 * Click handler for the setup wizard whose action code picks select-all (0), clear-selection (1)
 * or the next button (any other value). The next button first checks whether the current step's
 * requirement is met, and the step order is shifted by one when isSamsung is set. If the
 * requirement is not met, it opens the settings screen or permission request for that step and
 * does not advance. If it is met on the app-list step, it saves the removal mode and, in custom
 * mode, the sets of packages to remove and to preserve. It then advances currentStep and finishes
 * setup once past appListStep.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.drarolor.antistatic.views.SetupActivity;

import app.model.AppEntry;
import app.ui.restore.AppListAdapter;
import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.PreferenceManager;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SetupClickListener implements View.OnClickListener {
    /**
     * 0 selects every listed package, 1 clears the selection, and any other value runs the
     * next-step logic.
     */
    public final int action;
    public final SetupActivity activity;

    public SetupClickListener(SetupActivity setupActivity, int action) {
        this.action = action;
        this.activity = setupActivity;
    }

    @Override
    public final void onClick(View view) {
        SetupActivity setupActivity;
        switch (this.action) {
            case 0: {
                setupActivity = this.activity;
                // Without an adapter the click is ignored.
                if (setupActivity.appListAdapter != null) {
                    AbstractCollection selected = setupActivity.selectedPackages;
                    ArrayList packageList = setupActivity.packageList;
                    ArrayList names = new ArrayList<>(packageList.size());
                    for (AppEntry entry : (ArrayList<AppEntry>) packageList) {
                        names.add(entry.packageName);
                    }
                    // Adds to the existing set, so packages already selected stay selected and the
                    // set absorbs duplicates.
                    selected.addAll(names);
                    AppListAdapter adapter = setupActivity.appListAdapter;
                    if (adapter != null) {
                        // Redraws the list after the bulk change to the selection.
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 1: {
                setupActivity = this.activity;
                if (setupActivity.appListAdapter != null) {
                    // Empties the shared set that the loader and the save step both read.
                    setupActivity.selectedPackages.clear();
                    AppListAdapter adapter = setupActivity.appListAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            default: {
                setupActivity = this.activity;
                int step = setupActivity.currentStep;
                boolean isSamsung = setupActivity.isSamsung;
                // Whether the requirement of the current step is already met
                boolean stepComplete;
                // With isSamsung set, each check moves one step later; for example, step 2 checks
                // the notification permission there but network connectivity otherwise. Step 1
                // with isSamsung and the step after pairing always count as complete, and a step
                // outside 1 to 6 never does.
                switch (step) {
                    case 1:
                        stepComplete = isSamsung || setupActivity.hasNotificationPermission();
                        break;
                    case 2:
                        stepComplete = isSamsung ? setupActivity.hasNotificationPermission() : setupActivity.isNetworkConnected();
                        break;
                    case 3:
                        stepComplete = isSamsung ? setupActivity.isNetworkConnected() : setupActivity.isDevOptionsEnabled();
                        break;
                    case 4:
                        stepComplete = isSamsung ? setupActivity.isDevOptionsEnabled() : setupActivity.isPairingComplete();
                        break;
                    case 5:
                        stepComplete = isSamsung ? setupActivity.isPairingComplete() : true;
                        break;
                    case 6:
                        stepComplete = isSamsung;
                        break;
                    default:
                        stepComplete = false;
                        break;
                }
                if (!stepComplete) {
                    // Open the settings screen that lets the user complete the current step
                    Intent intent;
                    ActivityResultLauncher launcher = setupActivity.permissionLauncher;
                    // A step that is not handled here returns without opening anything and without
                    // advancing.
                    switch (step) {
                        case 1:
                            if (!isSamsung) {
                                // The runtime notification permission exists only from API 33, so
                                // older releases have nothing to request here.
                                if (Build.VERSION.SDK_INT < 33) {
                                    return;
                                }
                                String permission = "android.permission.POST_NOTIFICATIONS";
                                // The rationale flag is true after an earlier denial that the
                                // system will still prompt for, so the launcher asks again;
                                // otherwise the app's details page in settings opens.
                                if (setupActivity.shouldShowRequestPermissionRationale(permission)) {
                                    launcher.launch(permission);
                                    return;
                                }
                                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // The "package" URI points the details screen at this app.
                                intent.setData(Uri.fromParts("package", setupActivity.getPackageName(), null));
                            } else {
                                intent = new Intent("com.android.settings.SECURITY_AND_PRIVACY_SETTINGS");
                            }
                            break;
                        case 2:
                            if (isSamsung) {
                                if (Build.VERSION.SDK_INT < 33) {
                                    return;
                                }
                                String permission = "android.permission.POST_NOTIFICATIONS";
                                if (setupActivity.shouldShowRequestPermissionRationale(permission)) {
                                    launcher.launch(permission);
                                    return;
                                }
                                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", setupActivity.getPackageName(), null));
                            } else {
                                intent = new Intent("android.settings.WIRELESS_SETTINGS");
                            }
                            break;
                        case 3:
                            intent = isSamsung ? new Intent("android.settings.WIRELESS_SETTINGS") : new Intent("android.settings.DEVICE_INFO_SETTINGS");
                            break;
                        case 4:
                            if (isSamsung) {
                                intent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
                            } else {
                                // Starts the pairing service with true before developer settings
                                // opens.
                                setupActivity.startPairingService(true);
                                intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                            }
                            break;
                        case 5:
                            if (isSamsung) {
                                setupActivity.startPairingService(true);
                                intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                                break;
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                    // If no screen handles the chosen action, general settings opens instead, and
                    // the step still does not advance.
                    try {
                        setupActivity.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        setupActivity.startActivity(new Intent("android.settings.SETTINGS"));
                        return;
                    }
                }
                // Leaving the app-list step saves its choices before advancing.
                if (setupActivity.isAppListStep()) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(setupActivity);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getDefaultSharedPreferences(...)");
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Saved in every mode, so choosing STANDARD overwrites an earlier CUSTOM;
                    // apply() writes to disk in the background.
                    edit.putString("removal_mode", setupActivity.removalMode);
                    edit.apply();
                    if (Intrinsics.areEqual(setupActivity.removalMode, "CUSTOM")) {
                        ArrayList arrayList = setupActivity.packageList;
                        ArrayList packageNames = new ArrayList<>(arrayList.size());
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            packageNames.add(((AppEntry) it.next()).packageName);
                        }
                        Set allPackages = CollectionsKt.toSet(packageNames);
                        HashSet hashSet = setupActivity.selectedPackages;
                        // Every listed package that is not selected for removal is preserved
                        Set preserved = SetsKt.minus(allPackages, (Iterable) CollectionsKt.toSet(hashSet));
                        SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(setupActivity);
                        Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getDefaultSharedPreferences(...)");
                        SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                        edit2.putStringSet("custom_package_list", hashSet);
                        edit2.putStringSet("preservation_list", preserved);
                        edit2.apply();
                        // Prints both counts to standard output.
                        System.out.println((Object) ("DEBUG: Saved " + hashSet.size() + " apps to remove, " + preserved.size() + " apps to preserve"));
                    }
                    // When the activity was opened with jump_to_app_list, setup ends right after
                    // the app list is saved and the later steps are skipped.
                    if (setupActivity.getIntent().getBooleanExtra("jump_to_app_list", false)) {
                        setupActivity.finishSetup();
                        return;
                    }
                }
                // Advancing past appListStep ends setup; for example, if appListStep is 6, then
                // step 6 becomes 7 and finishSetup runs. Otherwise the UI is redrawn for the new
                // step.
                setupActivity.currentStep++;
                if (setupActivity.currentStep > setupActivity.appListStep) {
                    setupActivity.finishSetup();
                } else {
                    setupActivity.updateStepUi();
                }
                return;
            }
        }
    }
}
