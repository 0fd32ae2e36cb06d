/*
 * Runs as the callback of LoginActivity's license check. It receives a UserAccessSnapshot and
 * returns Unit. It turns loading off, then opens MainActivity when access has not yet expired, or
 * AccessRequiredActivity otherwise, and finishes the login screen in both cases. When
 * bootCheckEnabled is set and access is valid, it first stores the device's current boot count
 * under the user's uid.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.account.UserAccessSnapshot;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.drarolor.antistatic.views.MainActivity;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;

import kotlin.Unit;

/** Routes `LoginActivity` by the user's access expiry, recording the verified boot count when asked. */
public final class LicenseCheckCallback implements Function1 {

    public final LoginActivity activity;
    public final boolean bootCheckEnabled;
    public final FirebaseUser user;

    public LicenseCheckCallback(LoginActivity activity, boolean bootCheckEnabled, FirebaseUser user) {
        this.activity = activity;
        this.bootCheckEnabled = bootCheckEnabled;
        this.user = user;
    }

    @Override
    public final Object invoke(Object obj) {
        UserAccessSnapshot it = (UserAccessSnapshot) obj;
        LoginActivity activity = this.activity;
        activity.setLoading(false);
        Timestamp expiresAt = it.accessExpiresAt;
        // Access is valid only when an expiry exists and lies strictly after now. A null expiry,
        // or one already passed (even by a second), routes to AccessRequiredActivity.
        if (expiresAt != null && expiresAt.toDate().after(new Date())) {
            if (this.bootCheckEnabled) {
                String uid = this.user.getUid();
                Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");

                int bootCount;
                try {
                    // getInt returns the -1 default when boot_count is missing, and any exception
                    // while reading is also mapped to -1. In both cases nothing is recorded.
                    bootCount = Settings.Global.getInt(activity.getContentResolver(), "boot_count", -1);
                } catch (Exception e) {
                    bootCount = -1;
                }

                if (bootCount != -1) {
                    // Mode 0 is a private preferences file. The key ends with the uid, so each
                    // account keeps its own last verified boot count; apply writes it
                    // asynchronously.
                    SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("reboot_license_policy", 0);
                    Intrinsics.checkNotNullExpressionValue(prefs, "prefs(...)");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("license_last_verified_boot_count_" + uid, bootCount);
                    editor.apply();
                }
            }

            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            activity.startActivity(new Intent(activity, AccessRequiredActivity.class));
        }

        activity.finish();
        return Unit.INSTANCE;
    }
}
