/*
 * Creates pool threads and marks each one daemon or not according to the constructor flag.
 */
package app.thread;

/** Makes the pool's threads; daemon threads when asked. */
public final class ThreadFactory implements java.util.concurrent.ThreadFactory {
    public final boolean daemon;
    private int count;

    public ThreadFactory(boolean daemon) {
        this.daemon = daemon;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        // The counter is pre-incremented under the lock, so names start at event-pool-1 and do not
        // repeat within one factory.
        Thread thread = new Thread(runnable, "event-pool-" + (++count));
        thread.setDaemon(daemon);
        return thread;
    }
}
