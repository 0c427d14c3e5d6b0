package crashcore;

import java.util.concurrent.Executor;

/** The crash-log core of one app session: its start time, its log and its background executor. */
public final class CrashController {
    public final long startTimeMillis;
    public final LogManager logManager;
    public final Executor backgroundExecutor;

    public CrashController(long startTimeMillis, LogManager logManager, Executor backgroundExecutor) {
        this.startTimeMillis = startTimeMillis;
        this.logManager = logManager;
        this.backgroundExecutor = backgroundExecutor;
    }
}
