/*
 * Builds an intent for account linking when linkRequired is true and for the main screen
 * otherwise. It starts that screen as the root of a fresh task and then finishes the access
 * screen.
 */
package app.listeners;

import android.content.Intent;

import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.drarolor.antistatic.views.MainActivity;

/** Leaves `AccessRequiredActivity` for account linking or the main screen, clearing the task. */
public final class AccessRedirectRunnable implements Runnable {

    public final boolean linkRequired;
    public final AccessRequiredActivity activity;

    public AccessRedirectRunnable(boolean linkRequired, AccessRequiredActivity activity) {
        this.linkRequired = linkRequired;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AccessRequiredActivity it = this.activity;
        Intent intent;
        if (this.linkRequired) {
            intent = new Intent(it, AccountLinkActivity.class);
        } else {
            intent = new Intent(it, MainActivity.class);
        }

        // NEW_TASK with CLEAR_TASK removes every activity in the current task before the target
        // starts, so Back cannot return to the access screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.startActivity(intent);
        it.finish();
    }
}
