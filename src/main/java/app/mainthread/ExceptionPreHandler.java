/*
 * Coroutine exception handler that, on API levels below 28, passes each uncaught coroutine
 * exception to the pre-handler returned by Thread's getUncaughtExceptionPreHandler. That getter is
 * found by reflection and cached in _preHandler, and on level 28 and up nothing is reported.
 */
package app.mainthread;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Cached pre-handler getter; "this" means the lookup has not been done yet.
    private volatile Object _preHandler = this;

    public ExceptionPreHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        try {
            reportUncaught(exception);
        } catch (ReflectiveOperationException e) {
            // handleException cannot throw checked exceptions, so reflective invoke failures are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public final void reportUncaught(Throwable th) throws IllegalAccessException, InvocationTargetException {
        Method method;
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Object obj = _preHandler;
        if (obj != this) {
            method = (Method) obj;
        } else {
            try {
                Method lookedUp = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // The getter is called with a null receiver, so only a public static method is
                // kept and anything else caches null.
                if (!Modifier.isPublic(lookedUp.getModifiers()) || !Modifier.isStatic(lookedUp.getModifiers())) {
                    lookedUp = null;
                }
                method = lookedUp;
            } catch (Throwable unused) {
                method = null;
            }
            _preHandler = method;
        }
        Object invoke = method != null ? method.invoke(null, new Object[0]) : null;
        // A null or non-handler result means no pre-handler is installed, so the exception is not
        // forwarded.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) invoke : null;
        if (uncaughtExceptionHandler == null) {
            return;
        }
        uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
    }
}
