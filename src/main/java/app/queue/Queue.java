package app.queue;

/** A future whose listeners and waiters are queued (type only). */
public final class Queue {
}
