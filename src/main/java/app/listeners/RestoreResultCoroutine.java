/*
 * Coroutine body that reports the result of restoring one app in RestoreActivity. It passes the
 * success flag to the callback, then shows a short toast with the record's app name. On success it
 * reloads the records and finishes the activity once none are left. It runs in one pass with no
 * suspension.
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

import com.drarolor.antistatic.R;
import com.drarolor.antistatic.models.RestorationRecord;
import com.drarolor.antistatic.views.RestoreActivity;
import java.util.List;

public final class RestoreResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final boolean success;
    public final RestoreActivity activity;
    /**
     * record supplies the app name for both the success and the failure toast.
     */
    public final RestorationRecord record;

    public RestoreResultCoroutine(Function1 callback, boolean success, RestoreActivity restoreActivity, RestorationRecord restorationRecord, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.success = success;
        this.activity = restoreActivity;
        this.record = restorationRecord;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestoreResultCoroutine(callback, success, activity, record, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RestoreResultCoroutine restoreResultCoroutine = (RestoreResultCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        restoreResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean restored = this.success;
        Boolean bool = restored;
        // The callback gets the result before any toast or reload, with the same value as success.
        callback.invoke(bool);
        RestoreActivity restoreActivity = this.activity;
        RestorationRecord restorationRecord = this.record;
        if (restored) {
            Toast.makeText(restoreActivity, restoreActivity.getString(R.string.restore_succeeded, restorationRecord.getAppName()), Toast.LENGTH_SHORT).show();
            // Records are reloaded before the empty check, so the check sees the list as it is
            // after this restore.
            restoreActivity.loadRecords();
            // Once the last record has been restored, the restore screen closes itself.
            if (((List) restoreActivity.getRecords()).isEmpty()) {
                restoreActivity.finish();
            }
        } else {
            // A failed restore does not reload the records and leaves the activity open.
            Toast.makeText(restoreActivity, restoreActivity.getString(R.string.restore_failed, restorationRecord.getAppName()), Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
