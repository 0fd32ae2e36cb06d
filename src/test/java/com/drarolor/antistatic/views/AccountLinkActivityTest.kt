/*
 * Drives AccountLinkActivity for a signed-in anonymous user who has access. The tests cover
 * linking a new email, linking an email that already has an account, and skipping. linkEmail
 * reveals the email form, fills it with one password typed twice and submits. Every path ends with
 * MainActivity being started, which awaitMainScreen waits for and then consumes.
 */
package com.drarolor.antistatic.views

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.drarolor.antistatic.DAY
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.account
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountLinkActivityTest {
    private val application get() = shadowOf(Hosts.context as android.app.Application)

    @Before
    fun hosts() = Hosts.start()

    private fun open() = Hosts.open(AccountLinkActivity::class.java).get()

    private fun AccountLinkActivity.linkEmail(email: String) {
        Hosts.click(findViewById(R.id.btnShowEmail))
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText("secret1")
        findViewById<EditText>(R.id.etConfirmPassword).setText("secret1")
        Hosts.click(findViewById(R.id.btnRegisterEmail))
    }

    private fun awaitMainScreen() {
        // Peeking leaves the started intent in place, and the assertion below then removes it from
        // the queue.
        Hosts.await { application.peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }

    /**
     * Returns the user's accessExpiresAt as stored on the server, or null when the document lacks
     * it.
     */
    private fun access(uid: String) =
        FirebaseFirestore.getInstance().collection("users").document(uid).get(Source.SERVER).result.getTimestamp("accessExpiresAt")

    @Test
    fun anEmailKeepsTheAnonymousAccessUnderANewAccount() {
        val uid = account(null, System.currentTimeMillis() + 30 * DAY)
        open().linkEmail("fay@example.com")
        awaitMainScreen()
        val user = FirebaseAuth.getInstance().currentUser!!
        // The uid is unchanged, so the anonymous user was turned into an email account in place,
        // keeping its access document.
        assertEquals(uid, user.uid)
        assertFalse(user.isAnonymous)
        val profile = FirebaseFirestore.getInstance().collection("users").document(uid).get(Source.SERVER).result.data
        assertEquals("fay@example.com", profile["email"])
    }

    @Test
    fun anEmailThatHasAnAccountGetsTheAccessMovedToItWithoutShorteningItsOwn() {
        // The existing account holds 8 days and the anonymous one 6. After linking, the existing
        // expiry is unchanged and the anonymous document has none, so moving the shorter access
        // does not cut the longer one.
        val existing = account("gus@example.com", System.currentTimeMillis() + 8 * DAY)
        val own = access(existing)
        val anonymous = account(null, System.currentTimeMillis() + 6 * DAY)
        open().linkEmail("gus@example.com")
        awaitMainScreen()
        assertEquals(existing, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(own, access(existing))
        assertNull(access(anonymous))
    }

    @Test
    fun skippingAsksOnceThenGoesOnToTheMainScreen() {
        account(null, System.currentTimeMillis() + 30 * DAY)
        Hosts.click(open().findViewById(R.id.btnSkip))
        // Skipping first shows a confirmation dialog, and only its positive button leads on to the
        // main screen.
        Hosts.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        awaitMainScreen()
    }
}
