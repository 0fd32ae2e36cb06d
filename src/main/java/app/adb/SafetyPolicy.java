/*
 * Decides which packages may be picked automatically and maps free-form risk labels onto four
 * canonical levels. normalizeRiskLevel turns a raw label into Recommended, Custom, Unsafe or
 * Unknown, and isAutoSelectable compares its riskLevel against those words after ruling out
 * packages listed by exact name or matched by prefix.
 */
package app.adb;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class SafetyPolicy {
    /**
     * Exact names excluded from automatic selection; a package here is rejected even when its risk
     * level is Recommended.
     */
    public static final Set systemPackages = SetsKt.setOf(new String[]{
            "com.android.systemui",
            "com.android.settings",
            "com.android.phone",
            "com.android.providers.media",
            "com.android.location.fused",
            "com.android.credentialmanager",
            "com.samsung.android.knox.attestation",
            "com.knox.vpn.proxyhandler",
            "com.samsung.android.location",
            "com.samsung.android.providers.contacts",
            "com.sec.phone",
            "com.sec.android.app.camera"});

    /**
     * Matched with startsWith, so an entry ending in a dot covers every package beneath it, e.g.
     * com.samsung.android.knox.vpn, while entries without a trailing dot also match longer names
     * sharing that start.
     */
    public static final List protectedPrefixes = CollectionsKt.listOf(new String[]{
            "com.google.android.networkstack",
            "com.samsung.android.networkstack",
            "com.google.android.overlay.modules.permissioncontroller",
            "com.samsung.android.knox.",
            "android.auto_generated_rro_",
            "com.android.internal.display.cutout.emulation."});

    /**
     * riskLevel must be non-null; Unsafe is rejected, Recommended accepted, and any other level
     * such as Custom or Unknown is accepted only when cautious is false.
     */
    public static boolean isAutoSelectable(String packageName, String riskLevel, boolean cautious) {
        if (systemPackages.contains(packageName)) {
            return false;
        }
        Iterable iterable = protectedPrefixes;
        // Packages under a protected prefix are never selected automatically
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            for (String prefix : (Iterable<String>) iterable) {
                if (packageName.startsWith(prefix)) {
                    return false;
                }
            }
        }
        if (riskLevel.equalsIgnoreCase("Unsafe")) {
            return false;
        }
        if (riskLevel.equalsIgnoreCase("Recommended")) {
            return true;
        }
        return !cautious;
    }

    public static String normalizeRiskLevel(String riskLevel) {
        String trimmed;
        if (riskLevel != null) {
            trimmed = StringsKt.trim((CharSequence) riskLevel).toString();
        } else {
            trimmed = null;
        }

        if (trimmed == null) {
            trimmed = "";
        }
        // Matching is case-insensitive on the trimmed text, so " safe " becomes Recommended and
        // "critical" becomes Unsafe.
        if (trimmed.equalsIgnoreCase("Recommended") || trimmed.equalsIgnoreCase("Safe")) {
            return "Recommended";
        }
        if (trimmed.equalsIgnoreCase("Custom")) {
            return "Custom";
        }
        if (trimmed.equalsIgnoreCase("Advanced") || trimmed.equalsIgnoreCase("Expert") || trimmed.equalsIgnoreCase("Unsafe") || trimmed.equalsIgnoreCase("High Risk") || trimmed.equalsIgnoreCase("Critical")) {
            return "Unsafe";
        }
        if (trimmed.equalsIgnoreCase("Unknown")) {
            return "Unknown";
        }
        StringsKt.isBlank(trimmed);
        // Any label not matched above, including null, empty or blank input, ends up as Unknown.
        return "Unknown";
    }
}
