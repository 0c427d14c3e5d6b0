package app.queue;

/** A thread waiting for a future (type only). */
public final class Waiter {
}
