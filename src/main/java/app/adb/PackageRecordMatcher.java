/*
 * Predicate over restoration records, usable as a Kotlin one-argument function: invoke casts its
 * argument to RestorationRecord and returns a boxed Boolean telling whether that record's package
 * name equals the stored target.
 */
package app.adb;

import com.drarolor.antistatic.models.RestorationRecord;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class PackageRecordMatcher implements Function1 {
    public final int mode;
    public final String targetPackage;

    public PackageRecordMatcher(String targetPackage, int mode) {
        this.mode = mode;
        this.targetPackage = targetPackage;
    }

    @Override
    public final Object invoke(Object obj) {
        RestorationRecord restorationRecord = (RestorationRecord) obj;
        // Every mode gives the same comparison, and the null-safe equality lets a null package
        // name match only a null target.
        switch (this.mode) {
            case 0:
                return Boolean.valueOf(Intrinsics.areEqual(restorationRecord.getPackageName(), this.targetPackage));
            default:
                return Boolean.valueOf(Intrinsics.areEqual(restorationRecord.getPackageName(), this.targetPackage));
        }
    }
}
