/*
 * Keeps four untyped slots (database, state, delegate, counter) whose contents depend on which
 * methods a given instance is used for; each method casts them to the types it needs. When
 * TransactionTask writes a meeting it reads database as a RoomDatabase, state as an insertion
 * adapter and delegate as the update adapter. The a method sends one frame over a WebSocket and
 * counts down a shared int[] held in state. The enqueue methods use state as the tail of a Task
 * chain, database as its Executor and delegate as the lock.
 */
package app.video;

import E3.j_2;

import com.google.android.gms.tasks.Task;

import okhttp3.WebSocket;

import okio.ByteString;

import V5.h_2;

import a3.e_2;

import bindings.CallHistoryBinding;

import i0.n_2;
import i0.q_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.CallableTask;

import x6.A_2;

import z6.i_2;

public final class VideoMeetingDao implements W5.b_2 {
    public Object database;
    public Object state;
    public Object delegate;
    public Object counter;

    /**
     * Kind 3 leaves state null and stores j_2.d in counter. Any other kind starts state as an
     * empty ArrayList.
     */
    public VideoMeetingDao(int kind) {
        if (kind != 3) {
            database = null;
            state = new ArrayList<>();
            delegate = null;
            counter = "";
            return;
        }
        database = null;
        state = null;
        delegate = null;
        counter = j_2.d;
    }

    public VideoMeetingDao() {}

    /**
     * Strings go out as text frames and byte arrays as binary frames; any other Serializable sends
     * nothing but still counts down.
     */
    @Override
    public final void a(Serializable serializable) {
        try {
            if (serializable instanceof String) {
                WebSocket webSocket = ((h_2) database).x;
                String text = (String) serializable;
                webSocket.send(text);
            } else if (serializable instanceof byte[]) {
                WebSocket webSocket = ((h_2) database).x;
                byte[] data = (byte[]) serializable;
                // The ByteString gets its own copy, so later writes to the caller's array do not
                // reach it.
                byte[] copy = Arrays.copyOf(data, data.length);
                ByteString bytes = ByteString.of(copy);
                webSocket.send(bytes);
            }
        } catch (IllegalStateException e) {
            // A send on a closed socket throws IllegalStateException, which is logged and
            // swallowed so the countdown below still runs.
            h_2.y.fine("websocket closed before we could write");
        }
        // state holds a one-element counter shared by several sends, and delegate runs once when
        // the count reaches zero.
        int[] ref = (int[]) this.state;
        ref[0] = ref[0] - 1;
        if (ref[0] == 0) {
            ((Runnable) this.delegate).run();
        }
    }

    public final void collect(q_2 message) {
        try {
            Object obj = ((z6.h_2) this.delegate).n(message);
            if (obj instanceof i_2) {
                Throwable th2 = ((i_2) obj).a;
                // A closed channel result rethrows its stored cause, or a Q2.b_2 exception when
                // there is none.
                throw th2 == null ? new Q2.b_2("Channel was closed normally") : th2;
            }
            if (obj instanceof z6.j_2) {
                throw new IllegalStateException("Check failed.");
            }
            // getAndIncrement returns 0 only for the first message this instance ever collects, so
            // e_2.r is started once.
            if (((AtomicInteger) counter).getAndIncrement() == 0) {
                e_2.r((A_2) database, null, new n_2(this, null), 3);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The lock on delegate makes reading and replacing the tail atomic, so every callable is
     * chained after the previous one and runs in enqueue order on the database executor.
     */
    public final Task enqueue(Callable obj) {
        synchronized (delegate) {
            Task task = ((Task) this.state).continueWith((Executor) this.database, new CallableTask(this, obj, 26));
            // The new tail is a continuation of the returned task, so the next callable waits for
            // this one to finish.
            this.state = task.continueWith((Executor) this.database, new CallHistoryBinding(27, this));
            return task;
        }
    }

    /**
     * Same chaining as enqueue, but the task is attached with continueWithTask instead of
     * continueWith, so the Callable must give a Task.
     */
    public final Task enqueueIgnoringFailure(Callable obj) {
        synchronized (delegate) {
            Task task = ((Task) this.state).continueWithTask((Executor) this.database, new CallableTask(this, obj, 26));
            this.state = task.continueWith((Executor) this.database, new CallHistoryBinding(27, this));
            return task;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
