/*
 * Routes callbacks from several unrelated interfaces to one stored target, picking behaviour by
 * the integer kind. Each kind expects the target to be a specific type and casts it at call time,
 * so pairing a kind with the wrong target fails with a ClassCastException only when that callback
 * fires. Only one interface is really served per instance. Kinds a method does not handle either
 * do nothing, take a default branch or throw.
 */
package app.account

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import app.adb.DeviceBindingCheck
import app.listeners.AccessCheckCallback
import app.listeners.LicenseCheckCallback
import app.listeners.PremiumCallback
import app.listeners.RedeemResultCallback
import app.mainthread.AuthActionHandler
import app.ui.restore.ResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.drarolor.antistatic.views.AccountLinkActivity
import com.drarolor.antistatic.views.HelpActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.base.Function
import com.google.common.graph.EndpointPair
import com.google.common.graph.Network
import com.google.common.graph.ValueGraph
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

import java.util.Objects

class CallbackAdapter(
    val target: Any,
    val kind: Int
) : OnSuccessListener<Any?>,
    OnFailureListener,
    OnApplyWindowInsetsListener,
    Continuation<Any?, Any?>,
    ComponentFactory<Any?>,
    Function<Any?, Any?> {

    /**
     * Kind 24 maps an edge to its endpoint pair in a Network. Any other kind treats the input as
     * an EndpointPair and reads that edge's value from a ValueGraph. A missing edge gives the
     * default null, which requireNonNull turns into a NullPointerException.
     */
    override fun apply(edge: Any?): Any? {
        return when (kind) {
            24 -> (target as Network<Any?, Any?>)
                .incidentNodes(edge)
            else -> {
                val endpoints = edge as EndpointPair<Any?>
                Objects.requireNonNull(
                    (target as ValueGraph<Any?, Any?>)
                        .edgeValueOrDefault(endpoints.nodeU(), endpoints.nodeV(), null)
                )
            }
        }
    }

    /**
     * Hands back the same stored target for every request, so all users of the component share one
     * object.
     */
    override fun create(container: ComponentContainer): Any {
        return target
    }

    /**
     * Applies the insets as margins on the view and sizes the HelpActivity status bar spacer from
     * a second inset type. It then returns CONSUMED, so children see no further insets. The view's
     * layout params must be MarginLayoutParams or the cast throws.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val impl = insets
        val type = impl.getInsets(519)
        val top = impl.getInsets(1)
        impl.getInsets(1)
        // Reassigning layoutParams, rather than only mutating them, makes the view request a new
        // layout with the updated margins.
        view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.leftMargin = type.left
            it.bottomMargin = type.bottom
            it.rightMargin = type.right
            it.topMargin = type.top
        }
        val topView = (target as HelpActivity).binding.statusBarSpacer as View
        val params = topView.layoutParams
        // The spacer takes the top value directly, so a top inset of 63 px gives a 63 px tall
        // spacer.
        params.height = top.top
        topView.layoutParams = params
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Kind 4 and the default branch differ only in log tag: both treat the failure as having no
     * session and pass null on. Kind 6 instead ends the loading state before telling the user.
     */
    override fun onFailure(exception: Exception) {
        when (kind) {
            4 -> {
                Log.w(
                    "AccountLinkActivity",
                    "Anonymous session capture failed: ${exception.message}"
                )
                (target as AuthActionHandler)(null)
            }
            6 -> {
                val activity = target as AccountLinkActivity
                activity.setLoading(false)
                Toast.makeText(
                    activity,
                    "Unable to transfer voucher access to this account. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
                Log.e(
                    "AccountLinkActivity",
                    "Anonymous access transfer failed: ${exception.message}"
                )
            }
            else -> {
                Log.w(
                    "LoginActivity",
                    "Anonymous session capture failed: ${exception.message}"
                )
                (target as AuthActionHandler)(null)
            }
        }
    }

    /**
     * Any kind not listed here, such as 0, 4 or 6, ignores the result silently.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            1 -> (target as DeviceBindingCheck)(value)
            2 -> (target as RedeemResultCallback)(value)
            3 -> (target as RedeemResultCallback)(value)
            5 -> (target as ResultCallback)(value)
            7 -> (target as ResultCallback)(value)
            9 -> (target as ResultCallback)(value)
            10 -> (target as LicenseCheckCallback)(value)
            11 -> (target as AuthActionHandler)(value)
            12 -> (target as ResultCallback)(value)
            14 -> (target as AuthActionHandler)(value)
            15 -> (target as AccessCheckCallback)(value)
            16 -> (target as PremiumCallback)(value)
            17 -> (target as PremiumCallback)(value)
        }
    }

    /**
     * Only kind 0 is valid here. It discards the incoming task's outcome and replaces it with a
     * failed task carrying the stored exception.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            0 -> Tasks.forException<Any?>(target as Exception)
            else -> throw IllegalStateException("Unknown kind $kind")
        }
    }
}
