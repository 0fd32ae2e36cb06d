/*
 * Callback whose action code picks one of two result handlers for the access-required screen.
 * Action 0 takes a UserAccessSnapshot. A future expiry opens MainActivity and closes this screen,
 * a past expiry shows the expired title with the formatted date, and a missing expiry shows the
 * never-had-access texts. Any other action takes the reply of the license-redeem callable and
 * first ends the in-progress state. On success it shows the success text in green, clears the
 * cached access for the signed-in user and schedules an AccessRedirectRunnable after 1.5 seconds.
 * On failure it shows the server's error or a generic one.
 */
package app.listeners;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import listeners.AccessStatus;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.AccessRequiredActivity;
import com.drarolor.antistatic.views.MainActivity;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.HttpsCallableResult;

import app.account.UserAccessCache;
import app.account.UserAccessSnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class RedeemResultCallback implements Function1 {
    /**
     * 0 handles an access snapshot, and any other value handles a redeem reply.
     */
    public final int action;
    public final AccessRequiredActivity activity;

    public RedeemResultCallback(AccessRequiredActivity accessRequiredActivity, int i) {
        this.action = i;
        this.activity = accessRequiredActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        String error = null;
        AccessRequiredActivity accessRequiredActivity = this.activity;
        switch (this.action) {
            case 0: {
                UserAccessSnapshot userAccessSnapshot = (UserAccessSnapshot) obj;
                int i = AccessRequiredActivity.DEFAULT_VALUE;
                Timestamp timestamp = userAccessSnapshot.accessExpiresAt;
                // A present timestamp means access was granted at some point; null means it never
                // was.
                if (timestamp != null) {
                    // Set before the dates are compared, so a still-valid timestamp also leaves
                    // status EXPIRED as this screen is finished.
                    accessRequiredActivity.status = AccessStatus.EXPIRED;
                    Date date = timestamp.toDate();
                    // Uses the device locale: an abbreviated month name, the day without padding
                    // and a four-digit year.
                    DateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                    // Compared against the device clock; an expiry equal to the current instant
                    // counts as expired because after is strict.
                    if (date.after(new Date())) {
                        accessRequiredActivity.startActivity(new Intent(accessRequiredActivity, MainActivity.class));
                        accessRequiredActivity.finish();
                    } else {
                        TextView textView3 = accessRequiredActivity.tvTitle;
                        if (textView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
                            throw null;
                        }
                        textView3.setText(accessRequiredActivity.getString(R.string.access_expired_title));
                        textView3 = accessRequiredActivity.tvStatus;
                        if (textView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                            throw null;
                        }
                        textView3.setText(accessRequiredActivity.getString(R.string.access_expired_on, simpleDateFormat.format(date)));
                    }
                } else {
                    accessRequiredActivity.status = AccessStatus.NO_ACCESS_EVER;
                    TextView textView4 = accessRequiredActivity.tvTitle;
                    if (textView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvTitle");
                        throw null;
                    }
                    textView4.setText(accessRequiredActivity.getString(R.string.access_never_title));
                    textView4 = accessRequiredActivity.tvStatus;
                    if (textView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                        throw null;
                    }
                    textView4.setText(accessRequiredActivity.getString(R.string.access_none));
                }
                return unit;
            }
            default: {
                HttpsCallableResult httpsCallableResult = (HttpsCallableResult) obj;
                int i2 = AccessRequiredActivity.DEFAULT_VALUE;
                boolean z = false;
                // Cleared first, so the in-progress state ends on both the success and the error
                // path.
                accessRequiredActivity.setRedeemInProgress(false);
                Object data = httpsCallableResult.getData();
                // The reply is read defensively: a non-map payload, a missing key or a value of
                // the wrong type each come through as null.
                Map map = data instanceof Map ? (Map) data : null;
                Object obj2 = map != null ? map.get("success") : null;
                Boolean bool = obj2 instanceof Boolean ? (Boolean) obj2 : null;
                // Only a Boolean true under "success" counts as success; a string "true" or a
                // missing key goes to the error branch.
                if (bool != null ? bool.booleanValue() : false) {
                    obj2 = map != null ? map.get("message") : null;
                    String message = obj2 instanceof String ? (String) obj2 : null;
                    // Fallback used when the server sends no string message.
                    if (message == null) {
                        message = "Access granted!";
                    }
                    obj2 = map != null ? map.get("accessExpiresAt") : null;
                    // Kept as the server's unparsed string; when present it replaces the message
                    // in the shown text.
                    String expiresAt = obj2 instanceof String ? (String) obj2 : null;
                    FirebaseAuth firebaseAuth = accessRequiredActivity.auth;
                    if (firebaseAuth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    // A signed-out state leaves userId null, which skips the cache clear below.
                    String userId = firebaseUser != null ? firebaseUser.getUid() : null;
                    TextView textView = accessRequiredActivity.tvResult;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                        throw null;
                    }
                    textView.setVisibility(View.VISIBLE);
                    textView = accessRequiredActivity.tvResult;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                        throw null;
                    }
                    textView.setTextColor(accessRequiredActivity.getColor(android.R.color.holo_green_dark));
                    TextView textView2 = accessRequiredActivity.tvResult;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                        throw null;
                    }
                    if (expiresAt != null) {
                        textView2.setText(accessRequiredActivity.getString(R.string.redeem_success_until, expiresAt));
                    } else {
                        textView2.setText(message);
                    }
                    if (userId != null) {
                        Lazy lazyCache = UserAccessCache.firestoreHolder;
                        // Clears the cached access entry for this user id, and only when a user is
                        // signed in.
                        UserAccessCache.clearCache(accessRequiredActivity, userId);
                    }
                    FirebaseAuth firebaseAuth2 = accessRequiredActivity.auth;
                    if (firebaseAuth2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser firebaseUser2 = firebaseAuth2.getCurrentUser();
                    // The redirect flag needs an anonymous current user and the status to be
                    // NO_ACCESS_EVER.
                    if ((firebaseUser2 != null && firebaseUser2.isAnonymous()) && accessRequiredActivity.status == AccessStatus.NO_ACCESS_EVER) {
                        z = true;
                    }
                    View redeemButton = accessRequiredActivity.btnRedeem;
                    if (redeemButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnRedeem");
                        throw null;
                    }
                    // The 1500 ms delay keeps the success text on screen before
                    // AccessRedirectRunnable runs with the flag computed above.
                    redeemButton.postDelayed(new AccessRedirectRunnable(z, accessRequiredActivity), 1500L);
                } else {
                    // Error branch: a string under "error" is shown as is, otherwise the generic
                    // error string; for example, a reply with success false and no error shows
                    // error_generic.
                    obj2 = map != null ? map.get("error") : null;
                    if (obj2 instanceof String) {
                        error = (String) obj2;
                    }
                    if (error == null) {
                        error = accessRequiredActivity.getString(R.string.error_generic);
                        Intrinsics.checkNotNullExpressionValue(error, "getString(...)");
                    }
                    accessRequiredActivity.showError(error);
                }
                return unit;
            }
        }
    }
}
