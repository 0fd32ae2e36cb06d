/*
 * Turns an installation-ID task and an auth-token task into a fetch task. If an input task failed,
 * the result is a failed task holding a FirebaseRemoteConfigClientException that wraps that task's
 * exception. The ID task is checked first, so when both failed only the ID failure is reported.
 * With both results present, the handler's a is called with the ID, token, date and map. A
 * response whose a field is not zero is returned untouched; a zero one has its b container written
 * through the cache client before the response is passed on. The five parameters arrive as Object
 * and are cast, so a wrong type throws ClassCastException.
 */
package app.account;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Remote Config's fetch-and-cache step, a copy of that SDK's own code that R8 had merged into
 * PreflightContinuation as its last step. No job uses it, and it compiles only against Remote
 * Config's internals, which no registry serves, so the build leaves it out.
 */
final class ConfigFetchStep {
    static Task then(Object target, Object email, Object password, Object auth, Object functions) {
                Date date = (Date) auth;
                HashMap hashMap = (HashMap) functions;
                int[] handlerTable = ConfigFetchHandler.j;
                ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) target;
                configFetchHandler.getClass();
                Task idTask = (Task) email;
                Task tokenTask = (Task) password;
                Task fetchTask;
                if (!idTask.isSuccessful()) {
                    fetchTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", idTask.getException()));
                } else if (!tokenTask.isSuccessful()) {
                    fetchTask = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", tokenTask.getException()));
                } else {
                    String installationId = (String) idTask.getResult();
                    String token = ((InstallationTokenResult) tokenTask.getResult()).a();
                    try {
                        // A FirebaseRemoteConfigException thrown by this call lands in the catch
                        // below and becomes a failed task instead of escaping then; other
                        // exceptions are not caught.
                        ConfigFetchHandler.FetchResponse response = configFetchHandler.a(installationId, token, date, hashMap);
                        if (response.a != 0) {
                            fetchTask = Tasks.forResult(response);
                        } else {
                            ConfigCacheClient configCacheClient = configFetchHandler.f;
                            ConfigContainer configContainer = response.b;
                            configCacheClient.getClass();
                            com.google.firebase.remoteconfig.internal.b writeCall = new com.google.firebase.remoteconfig.internal.b(configCacheClient, configContainer);
                            Executor executor = configCacheClient.a;
                            // Each onSuccessTask runs only after the step before it succeeded, so
                            // a failed write skips the later steps and its failure becomes the
                            // result. The first two steps run on the cache client's executor, the
                            // last on the handler's c executor.
                            fetchTask = Tasks.call(executor, writeCall)
                                    .onSuccessTask(executor, new com.google.firebase.remoteconfig.internal.c_2(1, configCacheClient, configContainer))
                                    .onSuccessTask(configFetchHandler.c, new com.google.firebase.remoteconfig.b(response));
                        }
                    } catch (FirebaseRemoteConfigException e2) {
                        fetchTask = Tasks.forException(e2);
                    }
                }
                return fetchTask;
    }
}
