/*
 * Builds a Handler on the main looper whose messages are asynchronous, then wraps it as a
 * coroutine dispatcher once, when the object is first used. On API 28 and up it calls
 * Handler.createAsync by reflection. Below that it tries the hidden three-argument constructor and
 * falls back to a plain Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    // Null when the main-thread handler cannot be created.
    val dispatcher: HandlerDispatcher? = try {
        createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    } catch (e: Throwable) {
        null
    }

    fun createHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val factory = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            return factory.invoke(null, looper) as Handler
        }
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Only a missing constructor falls back here. Failures from newInstance propagate to
            // the caller.
            return Handler(looper)
        }
        // Passing true marks the handler asynchronous, so its messages are not held back by
        // synchronization barriers.
        return constructor.newInstance(looper, null, true)
    }
}
