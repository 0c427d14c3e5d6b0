package app.tasks;

import app.executors.ExecutorQueue;

import java.util.ArrayDeque;
import java.util.Collection;

/** Tasks that run one after the other on the thread of the executor queue. */
public final class ChainedTaskQueue {
    public final ExecutorQueue executor;
    private final ArrayDeque<Runnable> tasks;

    public ChainedTaskQueue(ExecutorQueue executor, Collection<Runnable> tasks) {
        this.executor = executor;
        this.tasks = new ArrayDeque<>(tasks);
    }

    /** The next task, or null when the chain is done. */
    public synchronized Runnable poll() {
        return tasks.poll();
    }
}
