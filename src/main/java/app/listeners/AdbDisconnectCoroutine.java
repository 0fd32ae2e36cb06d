package app.listeners;

import android.widget.Toast;

import com.drarolor.antistatic.views.RestoreActivity;

/**
 * Reports a lost ADB shell on RestoreActivity. The callback gets false, then a long toast asks the
 * user to re-enable Wireless Debugging.
 */
public final class AdbDisconnectCoroutine extends s1.i_2 implements z1.p_2 {
    public final z1.l_2 callback;
    public final RestoreActivity activity;

    public AdbDisconnectCoroutine(z1.l_2 callback, RestoreActivity restoreActivity, q1.c_2 continuation) {
        super(continuation);
        this.callback = callback;
        this.activity = restoreActivity;
    }

    @Override
    public final q1.c_2 create(Object obj, q1.c_2 continuation) {
        return new AdbDisconnectCoroutine(callback, activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AdbDisconnectCoroutine adbDisconnectCoroutine = (AdbDisconnectCoroutine) create((J1.z_2) obj, (q1.c_2) obj2);
        m1.i_2 unit = m1.i_2.a;
        adbDisconnectCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r1.a_2 coroutineSuspended = r1.a_2.COROUTINE_SUSPENDED;
        e0.d_2.f0(obj);
        Boolean bool = Boolean.FALSE;
        // The callback is told false before the toast appears.
        callback.invoke(bool);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, "ADB shell disconnected. Please re-enable Wireless Debugging in Developer Options and restart the app to restore apps.", 1).show();
        return m1.i_2.a;
    }
}
