/*
 * Checks the premium screen's status title, expiry line colour and visibility, and voucher
 * redemption, with each test writing its own access through account() and Firestore. open() idles
 * the main looper after creation so the first license load has settled before any assertion; later
 * reloads are awaited.
 */
package com.drarolor.antistatic.views

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drarolor.antistatic.DAY
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.account
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    @Before
    fun hosts() = Hosts.start()

    private fun open() = Hosts.open(PremiumActivity::class.java).get().also {
        // Runs the work the activity posted while starting, such as the first license load.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun PremiumActivity.line(id: Int) = findViewById<TextView>(id)

    @Test
    fun showsTheAccessAndAVoucherExtendsIt() {
        account(null, System.currentTimeMillis() + 2 * DAY)
        // Registers a code worth 90 days, entered below in lower case, so redemption must match
        // regardless of case.
        FirebaseFunctions.registerLicenseCode("SUMMER-90", 90)
        val premium = open()
        assertEquals(Hosts.context.getString(R.string.premium_status_active), premium.line(R.id.tv_premium_title).text)
        val expiry = premium.line(R.id.tv_premium_subtitle)
        // Two days left is within a week, so the expiry line carries the warning colour.
        assertEquals(Hosts.context.getColor(android.R.color.holo_orange_dark), expiry.currentTextColor)

        premium.findViewById<EditText>(R.id.et_voucher_code).setText("summer-90")
        Hosts.click(premium.findViewById(R.id.btn_redeem_voucher))
        Hosts.await { premium.line(R.id.tv_premium_result).text == "Access extended!" }
        // The refreshed expiry is more than a week away, so it loses the warning colour.
        Hosts.await { expiry.currentTextColor == Hosts.context.getColor(android.R.color.holo_green_dark) }
    }

    @Test
    fun aRefreshLeavesNoColourOrDateFromBefore() {
        val uid = account(null, System.currentTimeMillis() + 2 * DAY)
        val premium = open()
        val expiry = premium.line(R.id.tv_premium_subtitle)
        val document = FirebaseFirestore.getInstance().collection("users").document(uid)

        // An expiry a day in the past must turn the title to expired and the line red.
        document.set(mapOf("accessExpiresAt" to Timestamp(Date(System.currentTimeMillis() - DAY))), SetOptions.merge())
        // true forces a fresh load, so the changed document is read again.
        premium.loadLicense(true)
        Hosts.await { premium.line(R.id.tv_premium_title).text == Hosts.context.getString(R.string.premium_status_expired) }
        assertEquals(Hosts.context.getColor(android.R.color.holo_red_dark), expiry.currentTextColor)

        // With no expiry at all the status reads none and the expiry line is hidden rather than
        // left with the old red date.
        document.set(mapOf("accessExpiresAt" to null), SetOptions.merge())
        premium.loadLicense(true)
        Hosts.await { premium.line(R.id.tv_premium_title).text == Hosts.context.getString(R.string.premium_status_none) }
        assertEquals(View.GONE, expiry.visibility)
    }
}
