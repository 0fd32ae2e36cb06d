/*
 * Two success handlers for PremiumActivity, chosen by kind. Kind 0 takes a UserAccessSnapshot and
 * fills the status and expiry views. Access shows as active in green with its date, orange when
 * less than a week is left, expired in red, or none in red with the expiry view hidden. Any other
 * kind takes the HttpsCallableResult of a voucher redemption and clears the redeeming state. It
 * then either shows the server message and reloads the license, or sends an error text to
 * showError. Each view field must be set before invoke, or it throws an exception naming that
 * field.
 */
package app.listeners;

import com.google.android.material.textfield.TextInputEditText;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import app.account.UserAccessSnapshot;
import com.drarolor.antistatic.R;
import com.drarolor.antistatic.views.PremiumActivity;
import com.google.firebase.Timestamp;
import com.google.firebase.functions.HttpsCallableResult;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class PremiumCallback implements Function1 {
    /**
     * The switch has only case 0 and default, so any kind other than 0 is handled as a redemption
     * result.
     */
    public final int kind;
    public final PremiumActivity activity;

    public PremiumCallback(PremiumActivity premiumActivity, int kind) {
        this.kind = kind;
        this.activity = premiumActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean success;
        Unit unit = Unit.INSTANCE;
        PremiumActivity premiumActivity = this.activity;
        String str = null;
        switch (this.kind) {
            case 0:
                UserAccessSnapshot userAccessSnapshot = (UserAccessSnapshot) obj;
                int flag = PremiumActivity.initialFlag;
                Timestamp timestamp = userAccessSnapshot.accessExpiresAt;
                // MMM gives the abbreviated month in the device's default locale, d gives the day
                // without a leading zero, and yyyy gives the full year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                if (timestamp != null) {
                    Date expiry = timestamp.toDate();
                    Date date = new Date();
                    // An expiry exactly equal to now is not after it, so it shows as expired.
                    if (expiry.after(date)) {
                        TextView textView = premiumActivity.tvStatus;
                        if (textView != null) {
                            textView.setText(premiumActivity.getString(R.string.premium_status_active));
                            TextView textView2 = premiumActivity.tvStatus;
                            if (textView2 != null) {
                                textView2.setTextColor(premiumActivity.getColor(android.R.color.holo_green_dark));
                                TextView textView3 = premiumActivity.tvExpiry;
                                if (textView3 != null) {
                                    textView3.setText(premiumActivity.getString(R.string.premium_expires_on, simpleDateFormat.format(expiry)));
                                    TextView textView4 = premiumActivity.tvExpiry;
                                    if (textView4 != null) {
                                        textView4.setVisibility(View.VISIBLE);
                                        // Green is set first and is then replaced by orange below
                                        // when less than a week is left, so the final color
                                        // depends on this order.
                                        textView4.setTextColor(premiumActivity.getColor(android.R.color.holo_green_dark));
                                        // Highlight access that ends within a week
                                        if (expiry.getTime() - date.getTime() < 604800000L) {
                                            // Example: 3 days left is 259,200,000 ms, below
                                            // 604,800,000, so the date turns orange. 8 days is
                                            // 691,200,000 ms, so it stays green.
                                            TextView textView5 = premiumActivity.tvExpiry;
                                            if (textView5 != null) {
                                                textView5.setTextColor(premiumActivity.getColor(android.R.color.holo_orange_dark));
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("tvExpiry");
                                                throw null;
                                            }
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("tvExpiry");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("tvExpiry");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                            throw null;
                        }
                    } else {
                        TextView textView6 = premiumActivity.tvStatus;
                        if (textView6 != null) {
                            textView6.setText(premiumActivity.getString(R.string.premium_status_expired));
                            TextView textView7 = premiumActivity.tvStatus;
                            if (textView7 != null) {
                                textView7.setTextColor(premiumActivity.getColor(android.R.color.holo_red_dark));
                                TextView textView8 = premiumActivity.tvExpiry;
                                if (textView8 != null) {
                                    // The expired message still shows the past date, formatted the
                                    // same way as an active expiry.
                                    textView8.setText(premiumActivity.getString(R.string.premium_expired_on, simpleDateFormat.format(expiry)));
                                    TextView textView9 = premiumActivity.tvExpiry;
                                    if (textView9 != null) {
                                        textView9.setVisibility(View.VISIBLE);
                                        textView9.setTextColor(premiumActivity.getColor(android.R.color.holo_red_dark));
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("tvExpiry");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("tvExpiry");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                            throw null;
                        }
                    }
                } else {
                    // With no expiry there is no date to show.
                    premiumActivity.tvExpiry.setVisibility(View.GONE);
                    TextView textView10 = premiumActivity.tvStatus;
                    if (textView10 != null) {
                        textView10.setText(premiumActivity.getString(R.string.premium_status_none));
                        TextView textView11 = premiumActivity.tvStatus;
                        if (textView11 != null) {
                            textView11.setTextColor(premiumActivity.getColor(android.R.color.holo_red_dark));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                        throw null;
                    }
                }
                return unit;
            default:
                HttpsCallableResult httpsCallableResult = (HttpsCallableResult) obj;
                int flag2 = PremiumActivity.initialFlag;
                // The redeeming state is cleared first, so it ends on success and on every failure
                // outcome below.
                premiumActivity.setRedeeming(false);
                Object serializable = httpsCallableResult.getData();
                // Data that is not a Map is treated like an empty map: success becomes false and
                // the error text falls back to the generic string.
                Map map = serializable instanceof Map ? (Map) serializable : null;
                Object obj2 = map != null ? map.get("success") : null;
                Boolean bool = obj2 instanceof Boolean ? (Boolean) obj2 : null;
                // Only a Boolean true under "success" counts as success. A missing key, a null or
                // a String "true" all count as failure.
                if (bool != null) {
                    success = bool.booleanValue();
                } else {
                    success = false;
                }
                if (success) {
                    Object obj3 = map != null ? map.get("message") : null;
                    String str2 = obj3 instanceof String ? (String) obj3 : null;
                    if (str2 == null) {
                        // This fallback is used when the server reports success without a String
                        // message.
                        str2 = "Access extended!";
                    }
                    TextView textView12 = premiumActivity.tvResult;
                    if (textView12 != null) {
                        textView12.setVisibility(View.VISIBLE);
                        TextView textView13 = premiumActivity.tvResult;
                        if (textView13 != null) {
                            textView13.setTextColor(premiumActivity.getColor(android.R.color.holo_green_dark));
                            TextView textView14 = premiumActivity.tvResult;
                            if (textView14 != null) {
                                textView14.setText(str2);
                                TextInputEditText voucherField = premiumActivity.etVoucherCode;
                                if (voucherField != null) {
                                    Editable text = voucherField.getText();
                                    if (text != null) {
                                        // The voucher field is cleared only after a successful
                                        // redemption, so after a failure the user can still edit
                                        // the code they typed.
                                        text.clear();
                                    }
                                    // The license is reloaded only on success, and only once the
                                    // result text and voucher field have been updated.
                                    premiumActivity.loadLicense(true);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("etVoucherCode");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tvResult");
                        throw null;
                    }
                } else {
                    // On failure, a String under "error" is shown; otherwise the generic error
                    // resource is used. Either way str is non-null when it reaches showError.
                    Object obj4 = map != null ? map.get("error") : null;
                    if (obj4 instanceof String) {
                        str = (String) obj4;
                    }
                    if (str == null) {
                        str = premiumActivity.getString(R.string.error_generic);
                        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                    }
                    premiumActivity.showError(str);
                }
                return unit;
        }
    }
}
