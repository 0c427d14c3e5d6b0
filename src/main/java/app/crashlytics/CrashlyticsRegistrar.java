package app.crashlytics;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.crashlytics.analytics.CrashlyticsFacade;
import app.crashlytics.persistence.FileStore;
import app.video.VideoMeetingDao;
import crashcore.CrashController;
import crashcore.LogManager;

/**
 * Builds the crash-log facade of the running app: a new session under the crash directories of
 * the app's files, its log file ("userlog") and user-id file ("user-data") written in order on
 * one background worker.
 */
public final class CrashlyticsRegistrar {

    private CrashlyticsRegistrar() {
    }

    public static CrashlyticsFacade create(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FileStore directories = new FileStore(appContext, 0);
        ExecutorService worker = Executors.newSingleThreadExecutor();

        // The session-metadata queue: each stored task runs on the worker after the one before.
        VideoMeetingDao queue = new VideoMeetingDao();
        queue.database = worker;
        queue.state = Tasks.forResult(null);
        queue.delegate = new Object();

        String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        FileStore metadata = new FileStore(sessionId, directories, queue);
        LogManager logManager = new LogManager(worker, metadata, directories.getSessionFile(sessionId, "userlog"));
        CrashController controller = new CrashController(System.currentTimeMillis(), logManager, worker);
        return new CrashlyticsFacade(controller);
    }
}
