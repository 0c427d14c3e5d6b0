package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

/**
 * Continuation that runs a queued Callable once the previous task finished (kind 26) and gives
 * its result as the task result.
 */
public final class CallableTask implements Continuation {
    public final Object owner;
    public final Callable callable;
    public final int kind;

    public CallableTask(Object owner, Callable callable, int kind) {
        this.owner = owner;
        this.callable = callable;
        this.kind = kind;
    }

    @Override
    public final Object then(Task task) throws Exception {
        return callable.call();
    }
}
