package app.executors;

import java.util.concurrent.Executor;

/**
 * Hands chains of tasks to an executor. A chain that has run many tasks in a row asks
 * {@link #hasPending()} and, when other work waits, gives the thread back through
 * {@link #dispatch}.
 */
public final class ExecutorQueue {
    private final Executor executor;
    private int waiting;

    public ExecutorQueue(Executor executor) {
        this.executor = executor;
    }

    /** True while work handed to this queue has not started yet. */
    public synchronized boolean hasPending() {
        return waiting > 0;
    }

    /** Runs task (which goes on with queue) later on the executor. */
    public void dispatch(Object queue, Runnable task) {
        synchronized (this) {
            waiting++;
        }
        executor.execute(() -> {
            synchronized (this) {
                waiting--;
            }
            task.run();
        });
    }
}
