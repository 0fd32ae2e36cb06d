/*
 * Checks the result of an access lookup for MainActivity. If the snapshot has no expiry, or its
 * expiry is already past, it opens AccessRequiredActivity and finishes the activity. Otherwise it
 * may record the current boot count for the license and works out a days-left value. It then shows
 * the loading layout and starts the device binding check with two PreferenceResultCallback and two
 * MainStateObserver instances. The activity's binding and deviceBindingManager fields must be set
 * before invoke runs, or it throws.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;

import app.account.UserAccessSnapshot;
import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.MainActivity;
import com.google.firebase.Timestamp;
import app.databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.pool.DeviceBindingManager;
import java.util.Date;

public final class AccessCheckCallback implements Function1 {
    public final MainActivity activity;
    public final boolean rebootCheck;
    public final String licenseId;
    /**
     * prefs is not read here; it is only passed on to both PreferenceResultCallback instances.
     */
    public final SharedPreferences prefs;

    public AccessCheckCallback(MainActivity mainActivity, boolean rebootCheck, String str, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.rebootCheck = rebootCheck;
        this.licenseId = str;
        this.prefs = sharedPreferences;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a UserAccessSnapshot; any other type fails this cast.
        UserAccessSnapshot userAccessSnapshot = (UserAccessSnapshot) obj;
        int defaultState = MainActivity.DEFAULT_STATE;
        Log.d("AntiStatic", "checkAccessAndContinue: Access lookup success, fromCache=" + userAccessSnapshot.fromCache);
        Timestamp timestamp = userAccessSnapshot.accessExpiresAt;
        Log.d("AntiStatic", "checkAccessAndContinue: accessExpiresAt=" + timestamp);
        MainActivity mainActivity = this.activity;
        // A null expiry is treated like a past one, so only an expiry later than now reaches
        // setup.
        if (timestamp == null || timestamp.toDate().before(new Date())) {
            Log.d("AntiStatic", "checkAccessAndContinue: No access, redirecting to AccessRequiredActivity");
            mainActivity.startActivity(new Intent(mainActivity, AccessRequiredActivity.class));
            mainActivity.finish();
        } else {
            if (this.rebootCheck) {
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                String str = this.licenseId;
                // -1 stands for both a missing setting and a failed read, and in either case
                // nothing is stored.
                int bootCount = -1;
                try {
                    bootCount = Settings.Global.getInt(mainActivity.getContentResolver(), "boot_count", -1);
                } catch (Exception unused) {
                }
                if (bootCount != -1) {
                    SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("reboot_license_policy", 0);
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "prefs(...)");
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // The key ends with licenseId and lives in the separate reboot_license_policy
                    // preferences file, so each license keeps its own last verified boot count.
                    edit.putInt("license_last_verified_boot_count_".concat(str), bootCount);
                    edit.apply();
                }
            }
            Log.d("AntiStatic", "checkAccessAndContinue: Has valid access, continuing setup");
            Date expiry = timestamp.toDate();
            // Remaining days are only passed on when access ends within a week
            int daysLeft = -1;
            // Here the expiry is not before now, so the difference is zero or more. Example: 2.5
            // days left is 216,000,000 ms, which is under 604,800,000. Integer division by
            // 86,400,000 ms per day then gives 2.
            if (expiry.getTime() - new Date().getTime() < 604800000L) {
                daysLeft = (int) ((expiry.getTime() - new Date().getTime()) / 86400000);
            }
            ActivityMainBinding activityMainBinding = mainActivity.binding;
            if (activityMainBinding != null) {
                ((LinearLayout) activityMainBinding.loadingLayout.root).setVisibility(0);
                DeviceBindingManager deviceBindingManager = mainActivity.deviceBindingManager;
                if (deviceBindingManager != null) {
                    // All four callbacks get daysLeft as -1 when access ends a week or more from
                    // now.
                    deviceBindingManager.checkBinding(false, new PreferenceResultCallback(mainActivity, this.prefs, daysLeft, 0), new PreferenceResultCallback(mainActivity, this.prefs, daysLeft, 1), new MainStateObserver(mainActivity, 0), new MainStateObserver(mainActivity, 1));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceBindingManager");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
