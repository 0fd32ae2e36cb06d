/*
 * One instance serves one of three callback roles, depending on which interface method the caller
 * invokes, with target cast to whatever that method needs. toggleBottomSheet moves a drag handle's
 * sheet to its next state. handle installs a deferred provider into a credentials provider, chosen
 * by kind, under that provider's lock. then wraps a task's document in a DocumentSnapshot of the
 * target reference.
 */
package app.account

import android.view.View
import app.accessibility.ViewCommand
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import com.google.firebase.auth.internal.InternalAuthProvider
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.model.Document
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

/**
 * Callbacks of Material and Firestore, copies of those libraries' own code that R8 had merged into
 * CallbackAdapter: the drag handle's expand and collapse, Firestore's deferred credential
 * providers and its cached document read. No job uses them, and they compile only against those
 * libraries' internals, so the build leaves them out.
 */
class SdkCallbacks(
    val target: Any,
    val kind: Int
) : ViewCommand,
    Continuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?> {

    override fun toggleBottomSheet(view: View?): Boolean {
        val handle = target as BottomSheetDragHandleView
        // When the handle's f is false, nothing changes and false is returned; true is returned
        // only after a new state has been set.
        if (!handle.f) return false
        val behavior = handle.d
        val skipHalfExpanded = behavior.b_2
        // Picks the next sheet state from the current one.
        val next = when (behavior.N) {
            // With skipHalfExpanded false, a collapsed sheet goes to STATE_HALF_EXPANDED rather
            // than straight to STATE_EXPANDED; with it true, the sheet jumps between collapsed and
            // expanded.
            BottomSheetBehavior.STATE_COLLAPSED ->
                if (skipHalfExpanded) {
                    BottomSheetBehavior.STATE_EXPANDED
                } else {
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            BottomSheetBehavior.STATE_EXPANDED ->
                if (skipHalfExpanded) {
                    BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            else ->
                if (handle.i) {
                    // Any state other than collapsed or expanded, such as half-expanded, goes to
                    // expanded when the handle's i is true and to collapsed otherwise.
                    BottomSheetBehavior.STATE_EXPANDED
                } else {
                    BottomSheetBehavior.STATE_COLLAPSED
                }
        }
        behavior.c(next)
        return true
    }

    override fun handle(deferredProvider: Provider<Any?>) {
        // Only kind 28 takes the App Check branch; every other kind treats target as the auth
        // credentials provider.
        if (kind == 28) {
            val auth = target as FirebaseAppCheckTokenProvider
            synchronized(auth) {
                val tp = deferredProvider.get() as InteropAppCheckTokenProvider?
                auth.b = tp
                // The safe call skips c when the deferred provider yields null, leaving the field
                // null.
                tp?.c()
            }
        } else {
            val auth = target as FirebaseAuthCredentialsProvider
            synchronized(auth) {
                auth.b = deferredProvider.get() as InternalAuthProvider?
                auth.c()
                auth.b.c(auth.a)
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            else -> {
                val reference = target as DocumentReference
                // task.result throws when the task failed, so a failed read fails the continued
                // task instead of producing a snapshot; a null document is passed on, with
                // isNoDocument false.
                val document = task.result as Document?
                val isNoDocument = document != null && document.d()
                DocumentSnapshot(
                    reference.b,
                    reference.a,
                    document,
                    true,
                    isNoDocument
                )
            }
        }
    }
}
