/*
 * Carries one message and its elapsed time to a worker thread, where run passes them unchanged to
 * LogManager.writeLine, which prefixes the time and appends the line.
 */
package crashcore;

/** Writes one crash-log line, on the log manager's worker. */
public final class LogFileTask implements Runnable {
    public final LogManager logManager;
    public final long elapsedMillis;
    public final String message;

    public LogFileTask(LogManager logManager, long elapsedMillis, String message) {
        this.logManager = logManager;
        this.elapsedMillis = elapsedMillis;
        this.message = message;
    }

    @Override
    public void run() {
        logManager.writeLine(elapsedMillis, message);
    }
}
