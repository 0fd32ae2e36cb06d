/*
 * A coroutine body that copies a shell stream into the owner's outputBuffer file. It reads up to
 * 4096 bytes at a time, decodes each chunk as UTF-8, and appends it while holding a lock on
 * outputBuffer, until the stream ends or fails. On exit it marks the shell not ready, but only if
 * the owner's shellGeneration still equals the generation captured at launch. This stops a reader
 * for an older shell from clearing the state of a newer one.
 */
package app.adb;

import app.adbclient.ShellStream;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

public final class ShellOutputReader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ShellStream input;
    public final AdbDebloatServer owner;
    public final int generation;

    public ShellOutputReader(ShellStream input, AdbDebloatServer owner, int generation, Continuation continuation) {
        super(2, continuation);
        this.input = input;
        this.owner = owner;
        this.generation = generation;
    }

    public final  Continuation create(Object value, Continuation continuation) {
        return new ShellOutputReader(this.input, this.owner, this.generation, continuation);
    }

    public final  Object invoke(Object p1, Object p2) {
        return ((ShellOutputReader)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    public final  Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        byte[] buffer = new byte[4096];

        try {
            ShellStream stream;
            while(true) {
                stream = this.input;

                // A return of 0 or less, including -1 at end of stream, ends the loop.
                int len = stream.read(buffer, 0, buffer.length);
                if (len <= 0) {
                    break;
                }

                // Each chunk is decoded separately, so a multi-byte UTF-8 character split across
                // two reads is decoded as replacement characters rather than joined.
                String chunk = new String(buffer, 0, len, Charsets.UTF_8);
                // Holding the buffer object's monitor keeps this append from interleaving with
                // other code that locks the same object.
                synchronized(this.owner.outputBuffer) {
                    FilesKt.appendText(this.owner.outputBuffer, chunk, Charsets.UTF_8);
                }
            }
        } catch (Exception e) {
            // Read and append failures are logged and end the loop instead of propagating, and the
            // finally block still runs.
            this.owner.log("Shell output reader stopped: " + e.getMessage());
        } finally {
            if (this.owner.shellGeneration == this.generation) {
                this.owner.shellReady = false;
                // postValue is used because this runs off the main thread; observers receive false
                // later, on the main thread.
                this.owner.getReady().postValue(Boolean.FALSE);
            }

        }

        return Unit.INSTANCE;
    }
}
