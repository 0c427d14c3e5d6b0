package work;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's named background jobs (WorkManager's library is not part of this build). A job runs
 * on {@link #taskExecutor}; a unique name can be cancelled.
 */
public final class WorkManagerHelper {
    private static WorkManagerHelper instance;

    public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    public final HashMap<String, Future<?>> uniqueWork = new HashMap<>();

    public static synchronized WorkManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManagerHelper();
        }
        return instance;
    }

    /** Cancels the job running or waiting under the name, if any. */
    public synchronized void cancelUniqueWork(String name, boolean interrupt) {
        Future<?> job = uniqueWork.remove(name);
        if (job != null) {
            job.cancel(interrupt);
        }
    }
}
