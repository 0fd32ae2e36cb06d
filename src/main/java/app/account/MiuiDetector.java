/*
 * Lazy value supplier whose behaviour depends on which constructor was used. The no-argument form
 * yields the Firestore instance, which the access cache uses as its lazily created database
 * handle. The form taking a setup activity reports whether the device runs MIUI. It returns true
 * only on a Xiaomi, Redmi or POCO device whose MIUI version property is non-blank, and false in
 * every other case.
 */
package app.account;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.os.Build;

import app.callback.ValueSupplier;

import com.drarolor.antistatic.views.SetupActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Method;
import java.util.Locale;

public final class MiuiDetector implements ValueSupplier {
    public final int kind;

    public MiuiDetector() {
        this.kind = 0;
    }

    public MiuiDetector(SetupActivity setupActivity) {
        // The activity argument only selects this mode; it is not stored.
        this.kind = 1;
    }

    @Override
    public final Object supply() {
        switch (this.kind) {
            case 0:
                return FirebaseFirestore.getInstance();
            default:
                boolean blank = false;
                String manufacturer = Build.MANUFACTURER;
                Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
                Locale locale = Locale.ROOT;
                String manufacturerLower = manufacturer.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(manufacturerLower, "toLowerCase(...)");
                String brand = Build.BRAND;
                Intrinsics.checkNotNullExpressionValue(brand, "BRAND");
                String brandLower = brand.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(brandLower, "toLowerCase(...)");
                // Only Xiaomi-family devices are checked for a MIUI version property
                if (manufacturerLower.equals("xiaomi") || brandLower.equals("xiaomi") || brandLower.equals("redmi") || brandLower.equals("poco")) {
                    try {
                        // SystemProperties is not public API, so it is reached by reflection; any
                        // failure, such as a missing class or method or an access error, falls
                        // through to false.
                        Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
                        Object version = method.invoke((Object) null, "ro.miui.ui.version.name");
                        String versionName = version instanceof String ? (String) version : null;
                        // Example: a POCO device that returns an empty or whitespace version name
                        // gives false; a non-blank name gives true.
                        if (versionName == null || StringsKt.isBlank(versionName)) {
                            blank = true;
                        }
                        return !blank;
                    } catch (Exception unused) {
                    }
                }
                return false;
        }
    }
}
