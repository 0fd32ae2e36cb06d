/*
 * Covers SafetyPolicy.isAutoSelectable, which takes a package, a risk level and a flag, and
 * normalizeRiskLevel.
 */
package app.adb

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SafetyPolicyTest {
    @Test
    fun protectedPackagesAreNeverSelectedWhateverTheirLevel() {
        // Protected packages are rejected even at the Recommended level.
        assertFalse(SafetyPolicy.isAutoSelectable("com.android.systemui", "Recommended", false))
        assertFalse(SafetyPolicy.isAutoSelectable("com.samsung.android.knox.attestation2", "Recommended", false))
    }

    @Test
    fun levelDecidesAndCautionBlocksTheUnratedOnes() {
        // A lowercase "recommended" passes even with the flag true. Custom passes only with the
        // flag false, and Unsafe never passes.
        assertTrue(SafetyPolicy.isAutoSelectable("com.facebook.appmanager", "recommended", true))
        assertFalse(SafetyPolicy.isAutoSelectable("com.facebook.appmanager", "Unsafe", false))
        assertTrue(SafetyPolicy.isAutoSelectable("com.example.tool", "Custom", false))
        assertFalse(SafetyPolicy.isAutoSelectable("com.example.tool", "Custom", true))
    }

    @Test
    fun riskLevelsAreNormalised() {
        // Input is trimmed and case-folded. "safe" maps to Recommended, "Expert" to Unsafe, and
        // null or any unknown word to Unknown.
        assertEquals("Recommended", SafetyPolicy.normalizeRiskLevel(" safe "))
        assertEquals("Custom", SafetyPolicy.normalizeRiskLevel("CUSTOM"))
        assertEquals("Unsafe", SafetyPolicy.normalizeRiskLevel("Expert"))
        assertEquals("Unknown", SafetyPolicy.normalizeRiskLevel(null))
        assertEquals("Unknown", SafetyPolicy.normalizeRiskLevel("whatever"))
    }
}
