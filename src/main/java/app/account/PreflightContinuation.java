package app.account;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.internal.zzan;
import com.google.firebase.auth.internal.zzbv;
import com.google.firebase.auth.internal.zzby;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import strings.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * One class serves three chained steps, chosen by step. Step 0 starts a credential check on a
 * throwaway app, step 1 acts on its outcome, and any other value finishes a config fetch. The
 * fields hold different types in each step, so each instance must be built with the values its
 * step casts.
 */
public final class PreflightContinuation implements Continuation {
    public final int step;
    public final Object auth;
    public final Object email;
    public final Object password;
    public final Object functions;
    public final Object target;

    /**
     * Builds a step 1 instance. In step 1, target holds the anonymous snapshot, which is passed on
     * to the next continuation.
     */
    public PreflightContinuation(FirebaseAuth auth, String email, String password, FirebaseFunctions functions, AnonymousSessionSnapshot snapshot) {
        this.step = 1;
        this.auth = auth;
        this.email = email;
        this.password = password;
        this.functions = functions;
        this.target = snapshot;
    }

    /**
     * In step 0, target is a Context. In the fetch step, target, email, password, auth and
     * functions hold the fetch handler, the two installation tasks, the Date and the HashMap.
     */
    public PreflightContinuation(Object target, Object email, Object password, Object auth, Object functions, int step) {
        this.step = step;
        this.target = target;
        this.email = email;
        this.password = password;
        this.auth = auth;
        this.functions = functions;
    }

    @Override
    public final Object then(Task task) {
        switch (this.step) {
            case 0: {
                Intrinsics.checkNotNullParameter(task, "snapshotTask");
                AnonymousSessionSnapshot snapshot = (AnonymousSessionSnapshot) task.getResult();
                // A random UUID suffix gives every preflight its own app name, so names never
                // repeat between calls.
                String appName = "auth-preflight-" + UUID.randomUUID();
                FirebaseApp defaultApp = FirebaseApp.e();
                Context applicationContext = ((Context) target).getApplicationContext();
                defaultApp.a();
                // A separate, temporary app instance checks the credentials without touching the main session
                FirebaseApp preflightApp = FirebaseApp.j(applicationContext, defaultApp.c, appName);
                FirebaseAuth instance = FirebaseAuth.getInstance(preflightApp);
                Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
                String emailValue = (String) email;
                String passwordValue = (String) password;
                // SignInContinuation step 1 releases the temporary app before the outcome reaches
                // step 1 of this class.
                Task preflightTask = instance.h(emailValue, passwordValue).continueWithTask(new SignInContinuation(1, instance, preflightApp));
                Intrinsics.checkNotNullExpressionValue(preflightTask, "continueWithTask(...)");
                return preflightTask.continueWithTask(new PreflightContinuation((FirebaseAuth) auth, emailValue, passwordValue, (FirebaseFunctions) functions, snapshot));
            }
            case 1: {
                Intrinsics.checkNotNullParameter(task, "preflightTask");
                Task result;
                // The main auth instance is cleared only after the preflight succeeds. A failed
                // check leaves it untouched.
                if (task.isSuccessful()) {
                    FirebaseAuth firebaseAuth = (FirebaseAuth) auth;
                    zzbv store = firebaseAuth.n;
                    Preconditions.i(store);
                    FirebaseUser firebaseUser = firebaseAuth.f;
                    if (firebaseUser != null) {
                        // The uid is read before the user field is cleared, because the stored key
                        // depends on it.
                        String key = Strings.concat("com.google.firebase.auth.GET_TOKEN_RESPONSE.", firebaseUser.getUid());
                        store.a.edit().remove(key).apply();
                        firebaseAuth.f = null;
                    }
                    store.a.edit().remove("com.google.firebase.auth.FIREBASE_USER").apply();
                    FirebaseAuth.m(firebaseAuth, null);
                    FirebaseAuth.k(firebaseAuth, null);
                    zzby scheduler = firebaseAuth.r;
                    // Removes the callback pending on refresher.d, but only when a scheduler
                    // exists.
                    if (scheduler != null) {
                        zzan refresher = scheduler.b;
                        refresher.d.removeCallbacks(refresher.e);
                    }
                    String emailValue = (String) email;
                    // The result goes to AccountLinkContinuation step 0, which receives auth,
                    // functions, snapshot and email in that order.
                    result = firebaseAuth.h(emailValue, (String) password).continueWithTask(new AccountLinkContinuation(firebaseAuth, (FirebaseFunctions) functions, (AnonymousSessionSnapshot) target, emailValue, 0));
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("Email credential preflight failed");
                    }
                    // The log records only the exception class and, for auth errors, their code,
                    // with "n/a" otherwise. The failure itself is returned unchanged.
                    FirebaseAuthException firebaseAuthException = exception instanceof FirebaseAuthException ? (FirebaseAuthException) exception : null;
                    String code = firebaseAuthException != null ? firebaseAuthException.a : null;
                    if (code == null) {
                        code = "n/a";
                    }
                    Log.w("EmailAuthHandoff", "stage=preflight exception=" + exception.getClass().getSimpleName() + " code=" + code);
                    result = Tasks.forException(exception);
                }
                return result;
            }
            default: {
                Date date = (Date) auth;
                HashMap hashMap = (HashMap) functions;
                int[] handlerTable = ConfigFetchHandler.j;
                ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) target;
                configFetchHandler.getClass();
                Task idTask = (Task) email;
                Task tokenTask = (Task) password;
                Task fetchTask;
                // The installation ID is checked before the token, so when both fail the message
                // names the ID.
                if (!idTask.isSuccessful()) {
                    fetchTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", idTask.getException()));
                } else if (!tokenTask.isSuccessful()) {
                    fetchTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", tokenTask.getException()));
                } else {
                    String installationId = (String) idTask.getResult();
                    String token = ((InstallationTokenResult) tokenTask.getResult()).a();
                    try {
                        ConfigFetchHandler.FetchResponse response = configFetchHandler.a(installationId, token, date, hashMap);
                        // Only a response whose a field is 0 goes through the cache client's
                        // executor and the chained success tasks. Any other value is returned as
                        // is.
                        if (response.a != 0) {
                            fetchTask = Tasks.forResult(response);
                        } else {
                            ConfigCacheClient configCacheClient = configFetchHandler.f;
                            ConfigContainer configContainer = response.b;
                            configCacheClient.getClass();
                            com.google.firebase.remoteconfig.internal.b writeCall = new com.google.firebase.remoteconfig.internal.b(configCacheClient, configContainer);
                            Executor executor = configCacheClient.a;
                            fetchTask = Tasks.call(executor, writeCall)
                                    .onSuccessTask(executor, new com.google.firebase.remoteconfig.internal.c_2(1, configCacheClient, configContainer))
                                    .onSuccessTask(configFetchHandler.c, new com.google.firebase.remoteconfig.b(response));
                        }
                    } catch (FirebaseRemoteConfigException e2) {
                        // A fetch error is returned as a failed task instead of being thrown out
                        // of the continuation.
                        fetchTask = Tasks.forException(e2);
                    }
                }
                return fetchTask;
            }
        }
    }
}
