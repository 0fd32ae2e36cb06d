/*
 * Has three public entry points for email sign-in. loginWithEmail uses the handoff only when the
 * current user is anonymous; otherwise it signs in directly and continues with SignInContinuation.
 * handoff first turns the anonymous user into a snapshot (uid plus a freshly fetched id token)
 * through AnonymousTokenCallback, or into null, then chains PreflightContinuation with the
 * credentials. prepareSession and transferAnonymousAccess send that snapshot to the
 * transferAnonymousAccess callable.
 */
package flows;

import android.content.Context;

import app.account.AnonymousSessionSnapshot;
import app.account.AnonymousTokenCallback;
import app.account.PreflightContinuation;
import app.account.SignInContinuation;

import com.drarolor.antistatic.views.AccountLinkActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in flows that keep an anonymous user's access: an email account that already exists is
 * signed into only after its password was checked on a throwaway app, and the access of the
 * anonymous session it replaces is then transferred to it.
 */
public final class AuthFlows {
    /**
     * Only static methods, so the class cannot be instantiated.
     */
    private AuthFlows() {
    }

    public static Task loginWithEmail(LoginActivity activity, FirebaseAuth auth, FirebaseFunctions functions, String email, String password) {
        FirebaseUser user = auth.getCurrentUser();
        // With no user or a non-anonymous one there is no access to carry over, so a plain sign-in
        // is enough.
        if (user == null || !user.isAnonymous()) {
            return auth.signInWithEmailAndPassword(email, password).continueWithTask(new SignInContinuation(0, auth, email));
        }
        return handoff(activity, auth, functions, email, password);
    }

    public static Task handoffEmailCredential(LoginActivity activity, FirebaseAuth auth, FirebaseFunctions functions, String email, String password) {
        return handoff(activity, auth, functions, email, password);
    }

    public static Task linkAccount(AccountLinkActivity activity, FirebaseAuth auth, FirebaseFunctions functions, String email, String password) {
        return handoff(activity, auth, functions, email, password);
    }

    /** TRUE when the anonymous session's access went to the now signed-in user. */
    public static Task<Boolean> prepareSession(FirebaseFunctions functions, FirebaseAuth auth, AnonymousSessionSnapshot snapshot) {
        FirebaseUser user = auth.getCurrentUser();
        // Returns FALSE when there is no snapshot, no user, or the user is still the anonymous
        // one. For example, snapshot uid a1 and current uid a1 give FALSE without a call.
        if (snapshot == null || user == null || user.getUid().equals(snapshot.uid)) {
            return Tasks.forResult(Boolean.FALSE);
        }
        return transferAnonymousAccess(functions, auth, snapshot);
    }

    public static Task<Boolean> transferAnonymousAccess(FirebaseFunctions functions, FirebaseAuth auth, AnonymousSessionSnapshot snapshot) {
        Map<String, Object> request = new HashMap<>();
        request.put("anonymousUid", snapshot.uid);
        request.put("anonymousIdToken", snapshot.idToken);
        // TRUE only when the returned data map holds the Boolean true under "transferred". A
        // missing key gives FALSE. If the call fails, getResult throws, so the returned task fails
        // instead of giving FALSE.
        return functions.getHttpsCallable("transferAnonymousAccess").call(request)
                .continueWith(task -> Boolean.TRUE.equals(((Map) ((HttpsCallableResult) task.getResult()).getData()).get("transferred")));
    }

    private static Task handoff(Context context, FirebaseAuth auth, FirebaseFunctions functions, String email, String password) {
        FirebaseUser user = auth.getCurrentUser();
        // getIdToken(true) forces a refresh so the token sent later is current. Without an
        // anonymous user, a null snapshot is passed on.
        Task snapshot = user != null && user.isAnonymous()
                ? user.getIdToken(true).continueWith(new AnonymousTokenCallback(user.getUid()))
                : Tasks.forResult(null);
        return snapshot.continueWithTask(new PreflightContinuation(context, email, password, auth, functions, 0));
    }
}
