/*
 * Turns an auth-token task and an installation-ID task into a task holding an HttpURLConnection
 * for the config update listener connection. The token task is checked first, the reverse of the
 * fetch step's order, and either failure becomes a failed task with a
 * FirebaseRemoteConfigClientException wrapping its cause. With both results present, a URL is
 * built from the client's c applied to its l and opened. The connection is handed with the ID and
 * token to the client's i, then becomes the task's result.
 */
package app.account;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Remote Config's realtime connection step, a copy of that SDK's own code that R8 had merged into
 * EmailAuthContinuation. No job uses it, and it compiles only against Remote Config's internals,
 * which no registry serves, so the build leaves it out.
 */
final class ConfigRealtimeStep {
    static Object then(Object obj, Object obj2, Object obj3) {
                int[] iArr = ConfigRealtimeHttpClient.p;
                ConfigRealtimeHttpClient configRealtimeHttpClient = (ConfigRealtimeHttpClient) obj;
                configRealtimeHttpClient.getClass();
                Task task2 = (Task) obj2;
                Task task3 = (Task) obj3;
                if (!task2.isSuccessful()) {
                    return Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for config update listener connection.", task2.getException()));
                }
                if (!task3.isSuccessful()) {
                    return Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for config update listener connection.", task3.getException()));
                }
                try {
                    URL url = null;
                    try {
                        url = new URL(configRealtimeHttpClient.c(configRealtimeHttpClient.l));
                    } catch (MalformedURLException unused) {
                        Log.e("FirebaseRemoteConfig", "URL is malformed");
                    }
                    // openConnection only creates the connection object; an IOException from it or
                    // from the i call below is turned into a failed task by the outer catch.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    String token = ((InstallationTokenResult) task2.getResult()).getToken();
                    configRealtimeHttpClient.i(httpURLConnection, (String) task3.getResult(), token);
                    return Tasks.forResult(httpURLConnection);
                } catch (IOException e) {
                    return Tasks.forException(new FirebaseRemoteConfigClientException("Failed to open HTTP stream connection", e));
                }
    }
}
