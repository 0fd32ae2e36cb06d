/*
 * Handles a failed license or access check for one of two screens, then either shows a blocking
 * Retry/Exit dialog or sends the user to AccessRequiredActivity and closes the current screen. For
 * the login screen it first clears the loading state. For the main screen it logs the error, swaps
 * the optimizing section for the idle section, and adds the exception message to the dialog text.
 * The constructor used decides which screen's branch runs, and showRetry picks between the dialog
 * and the redirect. LoginDialogClickListener handles the login dialog's buttons and
 * DialogActionListener handles the main dialog's buttons.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;

import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.drarolor.antistatic.views.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;

import app.databinding.ActivityMainBinding;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class LicenseFailureListener implements OnFailureListener {
    /**
     * Set only by the constructors: 0 for the LoginActivity one and 1 for the MainActivity one.
     * onFailure sends any value other than 0 to the main-screen branch and casts target to match,
     * so mode and target must stay paired.
     */
    public final int mode;
    public final AppCompatActivity target;
    public final boolean showRetry;

    public LicenseFailureListener(LoginActivity loginActivity, boolean showRetry) {
        this.mode = 0;
        this.target = loginActivity;
        this.showRetry = showRetry;
    }

    public LicenseFailureListener(boolean showRetry, MainActivity mainActivity) {
        this.mode = 1;
        this.showRetry = showRetry;
        this.target = mainActivity;
    }

    @Override
    public final void onFailure(Exception it) {
        AppCompatActivity contextSource = this.target;
        boolean retry = this.showRetry;
        switch (this.mode) {
            case 0:
                int i = LoginActivity.initialFlag;
                // Kotlin null check on the failure exception; a null exception throws here before
                // any UI change.
                Intrinsics.checkNotNullParameter(it, "it");
                LoginActivity loginActivity = (LoginActivity) contextSource;
                // Loading is cleared before either outcome, so the screen does not stay in its
                // busy state whichever path follows.
                loginActivity.setLoading(false);
                if (retry) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loginActivity);
                    dialogBuilder.setTitle("License Verification Required");
                    dialogBuilder.setMessage("After a device reboot, AntiStatic must verify your license online before continuing.");
                    dialogBuilder.setPositiveButton("Retry", new LoginDialogClickListener(loginActivity, 0));
                    LoginDialogClickListener exitListener = new LoginDialogClickListener(loginActivity, 1);
                    dialogBuilder.setNegativeButton("Exit", exitListener);
                    // Not cancelable, so Back or a tap outside cannot dismiss it; the user has to
                    // press Retry or Exit.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                } else {
                    // Without retry, the user goes straight to AccessRequiredActivity, and
                    // finish() removes this screen so Back does not return to it.
                    loginActivity.startActivity(new Intent(loginActivity, (Class<?>) AccessRequiredActivity.class));
                    loginActivity.finish();
                }
                break;
            default:
                int i2 = MainActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(it, "e");
                // The main branch logs every failure, whether or not a retry dialog follows.
                Log.e("AntiStatic", "Firestore access check failed: " + it.getMessage());
                MainActivity mainActivity = (MainActivity) contextSource;
                if (retry) {
                    // getMessage() may be null, so the appended text falls back to "Unknown
                    // error"; a null message gives a dialog ending in "Verification failed:
                    // Unknown error".
                    String message = it.getMessage();
                    if (message == null) {
                        message = "Unknown error";
                    }
                    // An unassigned binding throws UninitializedPropertyAccessException naming
                    // "binding". The optimizing section is then hidden (8 is View.GONE) and the
                    // idle section shown (0 is View.VISIBLE) before the dialog appears.
                    ActivityMainBinding activityMainBinding = mainActivity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((LinearLayout) activityMainBinding.optimizingSection.root).setVisibility(8);
                    ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                    if (activityMainBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding2.idleSection.setVisibility(0);
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(mainActivity);
                    dialogBuilder2.setTitle("License Verification Required");
                    dialogBuilder2.setMessage("After a device reboot, AntiStatic must verify your license online before continuing.\n\nVerification failed: ".concat(message));
                    dialogBuilder2.setPositiveButton("Retry", new DialogActionListener(mainActivity, 0));
                    DialogActionListener exitListener2 = new DialogActionListener(mainActivity, 1);
                    dialogBuilder2.setNegativeButton("Exit", exitListener2);
                    dialogBuilder2.setCancelable(false);
                    dialogBuilder2.show();
                } else {
                    mainActivity.startActivity(new Intent(mainActivity, (Class<?>) AccessRequiredActivity.class));
                    mainActivity.finish();
                }
                break;
        }
    }
}
