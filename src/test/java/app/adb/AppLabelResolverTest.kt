/*
 * Package names are split at dots, underscores and hyphens and each part is capitalised. A name
 * made only of separators comes back unchanged.
 */
package app.adb

import org.junit.Assert.assertEquals
import org.junit.Test

class AppLabelResolverTest {
    @Test
    fun aPackageNameWithoutLabelIsShownAsWords() {
        assertEquals("Com Example My App", AppLabelResolver.formatLabel("com.example.my_app"))
        assertEquals("Com Vendor Ui Kit", AppLabelResolver.formatLabel("com.vendor.ui-kit"))
        assertEquals("--", AppLabelResolver.formatLabel("--"))
    }
}
