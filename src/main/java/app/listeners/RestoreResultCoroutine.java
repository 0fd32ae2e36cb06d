package app.listeners;

import android.widget.Toast;

import com.drarolor.antistatic.models.RestorationRecord;
import com.drarolor.antistatic.views.RestoreActivity;
import java.util.List;

/**
 * Delivers one restore outcome. It passes the success flag to the callback and toasts the app
 * name. On success it reloads the records.
 */
public final class RestoreResultCoroutine extends s1.i_2 implements z1.p_2 {
    public final z1.l_2 callback;
    public final boolean success;
    public final RestoreActivity activity;
    public final RestorationRecord record;

    public RestoreResultCoroutine(z1.l_2 callback, boolean success, RestoreActivity restoreActivity, RestorationRecord restorationRecord, q1.c_2 continuation) {
        super(continuation);
        this.callback = callback;
        this.success = success;
        this.activity = restoreActivity;
        this.record = restorationRecord;
    }

    @Override
    public final q1.c_2 create(Object obj, q1.c_2 continuation) {
        return new RestoreResultCoroutine(callback, success, activity, record, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RestoreResultCoroutine restoreResultCoroutine = (RestoreResultCoroutine) create((J1.z_2) obj, (q1.c_2) obj2);
        m1.i_2 unit = m1.i_2.a;
        restoreResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r1.a_2 coroutineSuspended = r1.a_2.COROUTINE_SUSPENDED;
        e0.d_2.f0(obj);
        boolean restored = this.success;
        Boolean bool = restored;
        callback.invoke(bool);
        RestoreActivity restoreActivity = this.activity;
        RestorationRecord restorationRecord = this.record;
        if (restored) {
            Toast.makeText(restoreActivity, restoreActivity.getString(2131820910, new Object[]{restorationRecord.getAppName()}), 0).show();
            // The emptiness check reads the list after the reload. An empty list closes the
            // screen.
            restoreActivity.loadRecords();
            if (((List) restoreActivity.records).isEmpty()) {
                restoreActivity.finish();
            }
        } else {
            // On failure the records are neither reloaded nor checked, and the screen stays open.
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(restoreActivity, restoreActivity.getString(2131820907, new Object[]{restorationRecord.getAppName()}), 0).show();
        }
        return m1.i_2.a;
    }
}
