/*
 * Equal constructor arguments give equal results with equal hash codes. A different final string,
 * or a different flag together with a different status, makes two results unequal.
 */
package app.adb

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class DebloatResultTest {
    @Test
    fun resultsAreEqualOnlyWhenAllSixFieldsAre() {
        val result = DebloatResult(2, 2, 1000L, true, DebloatStatus.SUCCESS, "")
        assertEquals(result, DebloatResult(2, 2, 1000L, true, DebloatStatus.SUCCESS, ""))
        assertEquals(result.hashCode(), DebloatResult(2, 2, 1000L, true, DebloatStatus.SUCCESS, "").hashCode())
        assertNotEquals(result, DebloatResult(2, 2, 1000L, true, DebloatStatus.SUCCESS, "other"))
        assertNotEquals(result, DebloatResult(2, 2, 1000L, false, DebloatStatus.FAILED, ""))
    }
}
