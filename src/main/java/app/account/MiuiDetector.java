package app.account;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.os.Build;

import app.callback.ValueSupplier;

import com.drarolor.antistatic.views.SetupActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * kind 0 supplies FirebaseFirestore.getInstance(), the supplier behind
 * UserAccessCache.firestoreHolder. Only kind 1 runs the MIUI check and returns a Boolean
 */
public final class MiuiDetector implements ValueSupplier {
    public final int kind;

    public MiuiDetector() {
        this.kind = 0;
    }

    /**
     * The activity is not stored. Passing it only selects kind 1
     */
    public MiuiDetector(SetupActivity setupActivity) {
        this.kind = 1;
    }

    @Override
    public final Object supply() {
        switch (this.kind) {
            case 0:
                return FirebaseFirestore.getInstance();
            default:
                boolean z = false;
                int i = SetupActivity.DEFAULT_FLAGS;
                String str = Build.MANUFACTURER;
                Intrinsics.checkNotNullExpressionValue(str, "MANUFACTURER");
                Locale locale = Locale.ROOT;
                // Locale.ROOT keeps the comparison stable on devices whose locale lowercases
                // letters differently, for example Turkish dotless i
                String lowerCase = str.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String str2 = Build.BRAND;
                Intrinsics.checkNotNullExpressionValue(str2, "BRAND");
                String lowerCase2 = str2.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                // Only Xiaomi-family devices are checked for a MIUI version property
                if (lowerCase.equals("xiaomi") || lowerCase2.equals("xiaomi") || lowerCase2.equals("redmi") || lowerCase2.equals("poco")) {
                    try {
                        // SystemProperties is reached by reflection. Any failure, such as a
                        // missing class or method, falls through to false
                        Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
                        Object invoke = method.invoke((Object) null, "ro.miui.ui.version.name");
                        String str3 = invoke instanceof String ? (String) invoke : null;
                        // true only when the property is a non-blank String
                        if (str3 == null || StringsKt.isBlank(str3)) {
                            z = true;
                        }
                        return !z;
                    } catch (Exception unused) {
                    }
                }
                return false;
        }
    }
}
