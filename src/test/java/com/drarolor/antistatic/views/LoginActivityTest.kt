/*
 * Drives LoginActivity's sign-in and registration forms against accounts made with account(), and
 * checks which screen starts next. MainActivity starts when the account has access, and
 * AccessRequiredActivity when it has none. Each form step is a click that reveals the form, then
 * typed fields, then a submit click. Server answers arrive later, so nextScreen and the toast
 * checks wait for them. Other tests cover moving an anonymous user's access on sign-in, recording
 * the verified boot count, and a cancelled Google sign-in.
 */
package com.drarolor.antistatic.views

import android.app.Activity
import android.provider.Settings
import android.widget.EditText
import com.drarolor.antistatic.DAY
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.account
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val application get() = shadowOf(Hosts.context as android.app.Application)

    @Before
    fun hosts() = Hosts.start()

    private fun open() = Hosts.open(LoginActivity::class.java).get()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.signIn(email: String, password: String) {
        Hosts.click(findViewById(R.id.btn_choice_signin))
        type(R.id.et_email, email)
        type(R.id.et_password, password)
        Hosts.click(findViewById(R.id.btn_email_sign_in))
    }

    private fun nextScreen(): String {
        Hosts.await { application.peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, so a later sign-in in the same test waits for a
        // fresh one. Only the simple class name is returned.
        return application.nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    }

    @Test
    fun emailSignInOpensTheScreenThatTheAccessAllows() {
        account("ana@example.com", System.currentTimeMillis() + 30 * DAY)
        account("ben@example.com", null)

        // The email typed with spaces and capitals still signs into the account created in lower
        // case.
        open().signIn(" Ana@Example.com ", "secret1")
        assertEquals("MainActivity", nextScreen())

        // Signing out between attempts makes each one start with no current user.
        FirebaseAuth.getInstance().signOut()
        open().signIn("ben@example.com", "secret1")
        assertEquals("AccessRequiredActivity", nextScreen())

        FirebaseAuth.getInstance().signOut()
        open().signIn("ben@example.com", "wrong")
        // A wrong password starts no screen and shows only this toast.
        Hosts.await { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
    }

    @Test
    fun registrationChecksItsFieldsThenCreatesTheAccountAndItsProfile() {
        val login = open()
        Hosts.click(login.findViewById(R.id.btn_choice_register))
        val register = login.findViewById<android.view.View>(R.id.btn_register_cadastro)
        Hosts.click(register)
        // These first checks answer at once, without the server: empty fields, then mismatched
        // passwords, then "abc12" being 5 characters, one short of 6.
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast())
        login.type(R.id.et_reg_email, "cleo@example.com")
        login.type(R.id.et_reg_password, "abc12")
        login.type(R.id.et_reg_confirm_password, "abc13")
        Hosts.click(register)
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        login.type(R.id.et_reg_confirm_password, "abc12")
        Hosts.click(register)
        assertEquals("Password must be at least 6 characters", ShadowToast.getTextOfLatestToast())

        login.type(R.id.et_reg_password, "abc123")
        login.type(R.id.et_reg_confirm_password, "abc123")
        // An address without "@" passes the form's own checks and is refused by Firebase Auth, so
        // the toast is awaited.
        login.type(R.id.et_reg_email, "yusuf#mailbox")
        Hosts.click(register)
        Hosts.await { ShadowToast.getTextOfLatestToast() == "Registration failed: The email address is badly formatted." }

        login.type(R.id.et_reg_email, "cleo@example.com")
        Hosts.click(register)
        // A freshly registered account has no access, so the access screen follows and the profile
        // holds the email.
        assertEquals("AccessRequiredActivity", nextScreen())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = FirebaseFirestore.getInstance().collection("users").document(uid).get(Source.SERVER).result.data
        assertEquals("cleo@example.com", profile["email"])
    }

    @Test
    fun anAnonymousUsersAccessMovesToTheAccountItSignsInto() {
        account("dan@example.com", null)
        // The anonymous user signs in last, so it is the current user when the screen opens. Its
        // 30 days move to the email account, which had none, so the main screen opens.
        account(null, System.currentTimeMillis() + 30 * DAY)

        open().signIn("dan@example.com", "secret1")

        assertEquals("MainActivity", nextScreen())
        assertEquals("dan@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun aVerifiedBootIsRecordedSoTheCheckNeedsTheServerOnlyOncePerBoot() {
        // Settings.Global boot_count 7 must be stored under the uid's key in the
        // reboot_license_policy preferences once sign-in succeeds.
        Settings.Global.putInt(Hosts.context.contentResolver, "boot_count", 7)
        val uid = account("eve@example.com", System.currentTimeMillis() + 30 * DAY)
        open().signIn("eve@example.com", "secret1")
        assertEquals("MainActivity", nextScreen())
        val policy = Hosts.context.getSharedPreferences("reboot_license_policy", 0)
        assertEquals(7, policy.getInt("license_last_verified_boot_count_$uid", -1))
    }

    @Test
    fun googleSignInGoesToGoogleAndACancelledOneIsReported() {
        val login = open()
        Hosts.click(login.findViewById(R.id.btn_choice_signin))
        Hosts.click(login.findViewById(R.id.btn_google_sign_in))
        // Google sign-in goes out as a startActivityForResult with request code 9001 toward a
        // SignInHubActivity component.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(9001, request.requestCode)
        assertTrue(request.intent.component!!.className.contains("SignInHubActivity"))
        // Returning RESULT_CANCELED with no data yields a toast starting "Google sign in failed".
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign in failed"))
    }
}
