package app.listeners;

import com.drarolor.antistatic.views.MainActivity;

/**
 * Coroutine body that refreshes the activity's access state once. It has no suspension point, so
 * it always runs to the end and returns Unit.
 */
public final class MainRefreshCoroutine extends s1.i_2 implements z1.p_2 {
    public final MainActivity activity;

    public MainRefreshCoroutine(MainActivity mainActivity, q1.c_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final q1.c_2 create(Object obj, q1.c_2 continuation) {
        return new MainRefreshCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create rather than running this one.
        MainRefreshCoroutine mainRefreshCoroutine = (MainRefreshCoroutine) create((J1.z_2) obj, (q1.c_2) obj2);
        m1.i_2 unit = m1.i_2.a;
        mainRefreshCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r1.a_2 coroutineSuspended = r1.a_2.COROUTINE_SUSPENDED;
        e0.d_2.f0(obj);
        int defaultState = MainActivity.DEFAULT_STATE;
        activity.getViewModel().accessState.refresh(false, true, false);
        return m1.i_2.a;
    }
}
