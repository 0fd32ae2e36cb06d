// Stand-in for Cloud Functions for Firebase, which no registry serves. It runs the app's callable
// functions on the other stand-ins' data (the signed-in user of FirebaseAuth, the "users"
// documents of FirebaseFirestore). redeemLicenseCode finds no code: billing answers unpaid, and
// only a test's own call to registerLicenseCode adds one.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();
    private static final Map<String, Integer> licenseCodes = new HashMap<>();
    /** A device may take the access over from another one once a day. */
    static final long SWITCH_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    /** For tests only: a voucher code that grants the given number of days. */
    public static synchronized void registerLicenseCode(String code, int days) {
        licenseCodes.put(code, days);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    /**
     * The library sends a call over HTTPS to a deployed function. This stub runs the named
     * function here, on the other stubs' data. When no user is signed in, it fails with
     * UNAUTHENTICATED, where the library would send the request without a token.
     */
    synchronized Task<HttpsCallableResult> call(String name, Object data) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return failure(FirebaseFunctionsException.Code.UNAUTHENTICATED, "The request has no signed-in user.");
        }
        Map<String, Object> input = (Map<String, Object>) data;
        DocumentReference document = FirebaseFirestore.getInstance().collection("users").document(user.getUid());
        Map<String, Object> fields = new HashMap<>();
        Map<String, Object> answer = new HashMap<>();
        switch (name) {
            case "redeemLicenseCode": {
                Integer days = licenseCodes.remove(String.valueOf(input.get("code")));
                if (days == null) {
                    return failure(FirebaseFunctionsException.Code.NOT_FOUND, "This code does not exist or was already used.");
                }
                Date expiry = new Date(System.currentTimeMillis() + days * 86400000L);
                fields.put("accessExpiresAt", new Timestamp(expiry));
                answer.put("success", true);
                answer.put("accessExpiresAt", expiry.toString());
                break;
            }
            case "transferAnonymousAccess": {
                // The access moves off the anonymous account, and never shortens the target's own.
                String anonymousUid = String.valueOf(input.get("anonymousUid"));
                if (!anonymousUid.equals(FirebaseAuth.verifyIdToken(String.valueOf(input.get("anonymousIdToken"))))) {
                    return failure(FirebaseFunctionsException.Code.PERMISSION_DENIED, "The anonymous session could not be verified.");
                }
                DocumentReference anonymous = FirebaseFirestore.getInstance().collection("users").document(anonymousUid);
                Timestamp expiry = anonymous.get(Source.SERVER).getResult().getTimestamp("accessExpiresAt");
                Timestamp own = document.get(Source.SERVER).getResult().getTimestamp("accessExpiresAt");
                boolean transferred = expiry != null && !user.getUid().equals(anonymousUid);
                if (transferred) {
                    fields.put("accessExpiresAt", own != null && own.compareTo(expiry) > 0 ? own : expiry);
                    Map<String, Object> moved = new HashMap<>();
                    moved.put("accessExpiresAt", null);
                    anonymous.set(moved, SetOptions.merge());
                }
                answer.put("transferred", transferred);
                break;
            }
            case "checkDeviceBinding": {
                Map<String, Object> binding = document.get(Source.SERVER).getResult().getData();
                Object activeId = binding.get("activeDeviceId");
                long switchedAt = binding.get("deviceSwitchedAt") instanceof Long ? (Long) binding.get("deviceSwitchedAt") : 0L;
                long now = System.currentTimeMillis();
                String status = "active";
                if (activeId != null && !activeId.equals(input.get("deviceId"))) {
                    if (!Boolean.TRUE.equals(input.get("confirmSwitch"))) {
                        status = "other_device";
                    } else if (now < switchedAt + SWITCH_INTERVAL_MS) {
                        status = "switch_cooldown";
                        answer.put("nextSwitchEligibleAt", new Date(switchedAt + SWITCH_INTERVAL_MS).toString());
                    } else {
                        activeId = null;
                        fields.put("deviceSwitchedAt", now);
                    }
                }
                if (activeId == null) {
                    fields.put("activeDeviceId", input.get("deviceId"));
                    fields.put("activeDeviceLabel", input.get("deviceLabel"));
                }
                answer.put("status", status);
                answer.put("activeDeviceLabel", activeId == null ? input.get("deviceLabel") : binding.get("activeDeviceLabel"));
                break;
            }
            default:
                return failure(FirebaseFunctionsException.Code.NOT_FOUND, "No function named " + name + ".");
        }
        document.set(fields, SetOptions.merge());
        return Tasks.forResult(new HttpsCallableResult(answer));
    }

    private static Task<HttpsCallableResult> failure(FirebaseFunctionsException.Code code, String message) {
        return Tasks.forException(new FirebaseFunctionsException(message, code));
    }
}
