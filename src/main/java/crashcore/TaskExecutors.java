package crashcore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared executor of the crash-log tasks. */
public final class TaskExecutors {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutors() {
    }
}
