/*
 * Checks UserAccessCache.isFresh at a fixed now. fresh builds an entry expiring expiresIn ms from
 * now (null for no expiry) that was cached age ms ago, with limits of 300000 and 60000.
 */
package app.account

import com.google.firebase.Timestamp
import java.util.Date
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserAccessCacheTest {
    private val now = 10_000_000_000L

    private fun fresh(expiresIn: Long?, age: Long) = UserAccessCache.isFresh(
        CachedEntry(expiresIn?.let { Timestamp(Date(now + it)) }, now - age), now, 300_000, 60_000
    )

    @Test
    fun anAnswerWithAccessAheadIsKeptLongerThanOneWithout() {
        // With an expiry a day ahead, an entry is fresh up to exactly 300000 ms old. With an
        // expiry already past or no expiry, it is fresh only up to 60000 ms.
        assertTrue(fresh(expiresIn = 86_400_000, age = 300_000))
        assertFalse(fresh(expiresIn = 86_400_000, age = 300_001))
        assertTrue(fresh(expiresIn = -1, age = 60_000))
        assertFalse(fresh(expiresIn = -1, age = 60_001))
        assertFalse(fresh(expiresIn = null, age = 60_001))
    }
}
