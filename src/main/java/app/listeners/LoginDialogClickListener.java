/*
 * Button handler for the login screen's license dialog: mode 0 recreates LoginActivity and any
 * other mode finishes it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.drarolor.antistatic.views.LoginActivity;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * LicenseFailureListener passes 0 for Retry and 1 for Exit; every non-zero value finishes the
     * activity.
     */
    public final int mode;
    public final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0:
                loginActivity.recreate();
                break;
            default:
                loginActivity.finish();
                break;
        }
    }
}
