/*
 * Coroutine body that tells the activity's view model connection client to initialize its server
 * with the flags false, true, false, and then finishes. It runs in one pass with no suspension,
 * and invoke runs it directly with Unit as the resumed value.
 */
package app.listeners;

import com.drarolor.antistatic.views.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MainRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public MainRefreshCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MainRefreshCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MainRefreshCoroutine mainRefreshCoroutine = (MainRefreshCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        mainRefreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows when the coroutine was resumed with a failure, so the server
        // call only runs on a normal start.
        ResultKt.throwOnFailure(obj);
        // The view model and its connection client are looked up each time the body runs, not held
        // in a field.
        activity.getViewModel().getConnectionClient().initServer(false, true, false);
        return Unit.INSTANCE;
    }
}
