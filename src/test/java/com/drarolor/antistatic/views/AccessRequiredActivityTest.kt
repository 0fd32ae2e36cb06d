/*
 * Opens AccessRequiredActivity for accounts made with account() and checks its titles, voucher
 * redemption and the restore path to sign-in. Redeeming types into the code field and clicks.
 * Server answers arrive later, so the tests wait for the result text. A license code registered
 * with FirebaseFunctions grants access, which the test reads back from the user's document on the
 * server, and an anonymous user is then sent on to AccountLinkActivity.
 */
package com.drarolor.antistatic.views

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.drarolor.antistatic.DAY
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.account
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import com.google.firebase.functions.FirebaseFunctions
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccessRequiredActivityTest {
    private val application get() = shadowOf(Hosts.context as android.app.Application)

    @Before
    fun hosts() = Hosts.start()

    /**
     * The extra idle runs work the screen posts after setup, so its texts are filled in before
     * they are read.
     */
    private fun open() = Hosts.open(AccessRequiredActivity::class.java).get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AccessRequiredActivity.redeem(code: String) {
        findViewById<EditText>(R.id.et_voucher_code).setText(code)
        Hosts.click(findViewById(R.id.btn_redeem))
    }

    private fun AccessRequiredActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theScreenTellsWhetherAccessExpiredOrNeverExisted() {
        account(null, null)
        val never = open()
        assertEquals(Hosts.context.getString(R.string.access_never_title), never.text(R.id.tv_title))
        assertEquals(Hosts.context.getString(R.string.access_none), never.text(R.id.tv_subtitle))

        FirebaseAuth.getInstance().signOut()
        // Access that ended one day ago gives the expired title, whereas an account with no access
        // field gives the never title.
        account(null, System.currentTimeMillis() - DAY)
        assertEquals(Hosts.context.getString(R.string.access_expired_title), open().text(R.id.tv_title))
    }

    @Test
    fun redeemRejectsAnEmptyOrUnknownCode() {
        account(null, null)
        val screen = open()
        screen.redeem("  ")
        // A blank code is refused at once with a toast, without waiting on the server.
        assertEquals(Hosts.context.getString(R.string.voucher_empty), ShadowToast.getTextOfLatestToast())
        screen.redeem("nope-123")
        // An unknown code is refused only after an answer arrives, so the result text is awaited.
        Hosts.await { screen.text(R.id.tv_result) == Hosts.context.getString(R.string.voucher_invalid) }
    }

    @Test
    fun aValidCodeGrantsAccessAndAnAnonymousUserIsOfferedAnAccount() {
        val uid = account(null, null)
        FirebaseFunctions.registerLicenseCode("SPRING-30", 30)
        val screen = open()
        // A lowercase code with spaces around it still matches "SPRING-30".
        screen.redeem(" spring-30 ")
        Hosts.await { screen.text(R.id.tv_result).startsWith("Access granted until") }
        // Source.SERVER reads the stored document rather than a cache, so the grant is checked
        // where it was written.
        val access = FirebaseFirestore.getInstance().collection("users").document(uid).get(Source.SERVER).result
        assertNotNull(access.getTimestamp("accessExpiresAt"))
        // Two seconds of main-looper time pass before the link screen is started and the access
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(AccountLinkActivity::class.java.name, application.nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun restorePurchaseOpensSignIn() {
        account(null, null)
        Hosts.click(open().findViewById(R.id.btn_restore_purchase))
        assertEquals(LoginActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }
}
