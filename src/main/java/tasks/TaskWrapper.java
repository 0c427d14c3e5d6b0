/*
 * Adapts controller work to a Play services Task. run calls the work on the invoking thread and
 * completes the source with the result or the thrown exception.
 */
package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

import controller.ControllerRunnable;

/** Runs the controller work and completes the source with its result or failure. */
public final class TaskWrapper implements Runnable {
    public final ControllerRunnable work;
    public final Executor executor;
    public final TaskCompletionSource source;
    public final int kind;

    public TaskWrapper(ControllerRunnable work, Executor executor, TaskCompletionSource source, int kind) {
        this.work = work;
        this.executor = executor;
        this.source = source;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            source.trySetResult(work.call());
        } catch (Exception e) {
            // trySetException leaves an already completed source unchanged instead of throwing.
            source.trySetException(e);
        }
    }
}
