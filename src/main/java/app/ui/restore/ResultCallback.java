/*
 * A Function1 whose behaviour is chosen by kind, with target holding a different object for each
 * kind. Kind 0 shows a restore result on a row, 1 compares NsdServiceInfo service names, 2 and 4
 * close login flows on activities, 3 and 5 pass an anonymous session snapshot to an
 * AuthActionHandler, and any other kind renders one element for a collection's string form.
 */
package app.ui.restore;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.AccountLinkActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.account.AnonymousSessionSnapshot;
import app.account.UserAccessCache;
import app.mainthread.AuthActionHandler;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1
{
    /**
     * kind decides how both target and value are cast, so a kind paired with the wrong objects
     * fails with a ClassCastException.
     */
    public final int kind;
    public final Object target;
    
    public ResultCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final Object invoke(final Object value) {
        final Unit unit = Unit.INSTANCE;
        switch (kind) {
            default: {
                Object text;
                // The identity check prints a placeholder for a collection that contains itself
                // instead of recursing into its own toString.
                if (value == (kotlin.collections.AbstractCollection)target) {
                    text = "(this Collection)";
                }
                else {
                    text = String.valueOf(value);
                }
                return text;
            }
            case 5: {
                final AnonymousSessionSnapshot anonymousSessionSnapshot = (AnonymousSessionSnapshot)value;
                ((AuthActionHandler)target).invoke(anonymousSessionSnapshot);
                return unit;
            }
            case 4: {
                final LoginActivity loginActivity = (LoginActivity)target;
                // Loading is switched off before leaving, and finish removes the login screen so
                // Back does not return to it.
                loginActivity.setLoading(false);
                loginActivity.startActivity(new Intent(loginActivity, AccessRequiredActivity.class));
                loginActivity.finish();
                return unit;
            }
            case 3: {
                final AnonymousSessionSnapshot anonymousSessionSnapshot = (AnonymousSessionSnapshot)value;
                ((AuthActionHandler)target).invoke(anonymousSessionSnapshot);
                return unit;
            }
            case 2: {
                final AccountLinkActivity accountLinkActivity = (AccountLinkActivity)target;
                final FirebaseAuth auth = accountLinkActivity.auth;
                String userId;
                // auth is a late-initialised field; reading it unset throws instead of returning
                // null.
                if (auth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                final FirebaseUser user = auth.getCurrentUser();
                // The access cache is cleared only when a signed-in user has a uid, but
                // onAuthSuccess runs in either case.
                if (user != null) {
                    userId = user.getUid();
                    if (userId != null) {
                        UserAccessCache.clearCache(accountLinkActivity, userId);
                    }
                }
                accountLinkActivity.onAuthSuccess();
                return unit;
            }
            case 1: {
                final NsdServiceInfo nsdServiceInfo = (NsdServiceInfo)value;
                Intrinsics.checkNotNullParameter(nsdServiceInfo, "it");
                // Returns a Boolean: true when the service names are equal, including when both
                // are null.
                return Intrinsics.areEqual(nsdServiceInfo.getServiceName(), ((NsdServiceInfo)target).getServiceName());
            }
            case 0: {
                final Boolean restored = (Boolean)value;
                final AppViewHolder appViewHolder = (AppViewHolder)target;
                appViewHolder.progressBar.setVisibility(View.GONE);
                // Unboxing means a null result would throw here. Success disables the button and
                // shows a check mark so it cannot be pressed again, while failure leaves it
                // enabled for another try.
                if (restored) {
                    appViewHolder.actionButton.setVisibility(View.VISIBLE);
                    appViewHolder.actionButton.setText("\u2713");
                    appViewHolder.actionButton.setEnabled(false);
                }
                else {
                    appViewHolder.actionButton.setVisibility(View.VISIBLE);
                    appViewHolder.actionButton.setText("Failed");
                    appViewHolder.actionButton.setEnabled(true);
                }
                return unit;
            }
        }
    }
}
