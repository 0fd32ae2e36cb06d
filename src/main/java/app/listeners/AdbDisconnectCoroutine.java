/*
 * Coroutine body run when the ADB shell connection drops during a restore. It reports false to the
 * given callback and then shows a long toast asking the user to re-enable Wireless Debugging and
 * restart. The body has no suspension points, so invokeSuspend finishes in a single pass.
 */
package app.listeners;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import com.drarolor.antistatic.views.RestoreActivity;

public final class AdbDisconnectCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final RestoreActivity activity;

    public AdbDisconnectCoroutine(Function1 callback, RestoreActivity restoreActivity, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.activity = restoreActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call builds a fresh instance carrying the same callback and activity, bound to the
        // new continuation.
        return new AdbDisconnectCoroutine(callback, activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AdbDisconnectCoroutine adbDisconnectCoroutine = (AdbDisconnectCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // invoke runs the body straight away with Unit as the resumed value, not through a
        // dispatcher.
        adbDisconnectCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Boolean bool = Boolean.FALSE;
        // The callback learns of the disconnect before the toast. Toast.makeText needs a thread
        // with a Looper, so this body must run on such a thread.
        callback.invoke(bool);
        Toast.makeText(activity, "ADB shell disconnected. Please re-enable Wireless Debugging in Developer Options and restart the app to restore apps.", Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
