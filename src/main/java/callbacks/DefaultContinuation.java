package callbacks;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Small default callbacks, one per kind. Kind 7 reads a finished transfer as a Boolean, kind 10
 * logs a profile write that failed, kind 11 takes the notification permission answer, which the
 * setup step reads again when it resumes.
 */
public final class DefaultContinuation implements Continuation, OnFailureListener, ActivityResultCallback {
    public final int kind;

    public DefaultContinuation(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object then(Task task) {
        return task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("AntiStatic", "Saving the linked email failed: " + e.getMessage());
    }

    @Override
    public final void onActivityResult(Object granted) {
        Log.d("AntiStatic", "Notification permission granted: " + granted);
    }
}
