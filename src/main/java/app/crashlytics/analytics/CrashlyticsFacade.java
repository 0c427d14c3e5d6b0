package app.crashlytics.analytics;

import components.ComponentRegistry;

import crashcore.CrashController;
import crashcore.LogFileTask;
import crashcore.LogManager;

import app.crashlytics.persistence.FileStore;
import storage.StoreTask;
import app.video.VideoMeetingDao;

import strings.StringTruncator;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class CrashlyticsFacade {

    public final CrashController controller;

    /**
     * Creates the facade wrapping the controller.
     *
     * @param controller the report controller
     */
    public CrashlyticsFacade(CrashController controller) {
        this.controller = controller;
    }

    /**
     * Gets the registered Crashlytics instance.
     *
     * @return the Crashlytics instance
     * @throws NullPointerException if the component is not registered
     */
    public static CrashlyticsFacade getInstance() {
        // Throws NullPointerException rather than returning null when no instance is registered.
        ComponentRegistry componentRegistry = ComponentRegistry.getDefault();
        Class<CrashlyticsFacade> clazz = CrashlyticsFacade.class;
        CrashlyticsFacade crashlyticsFacade = (CrashlyticsFacade) componentRegistry.getComponent(clazz);
        if (crashlyticsFacade != null) {
            return crashlyticsFacade;
        }
        throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }

    /**
     * Records a log line with the time elapsed since the controller's recorded start time.
     *
     * @param string the log line
     */
    public void log(String string) {
        CrashController reportManager = this.controller;
        reportManager.getClass();
        // Elapsed milliseconds since the controller's start, e.g. start 1000 and now 4500 give
        // 3500.
        long l2 = System.currentTimeMillis() - reportManager.startTimeMillis;
        LogManager crashlyticsController2 = reportManager.logManager;
        crashlyticsController2.getClass();
        LogFileTask logFileTask = new LogFileTask(crashlyticsController2, l2, string);
        // The line is written asynchronously on the log manager's worker, so log returns before it
        // is stored.
        crashlyticsController2.worker.submit(logFileTask);
    }

    /**
     * Sets the user id, truncated to 1024; when it changes, the value is marked and a store task is queued.
     *
     * @param string the user id
     */
    public void setUserId(String string) {
        Object atomicMarkableReference;
        FileStore metadata = this.controller.logManager.fileStore;
        metadata.getClass();
        // Comparison and storage both use the truncated value, never the raw argument.
        String truncated = StringTruncator.truncate(1024, string);
        Object bl = metadata.nativeReportsDir;
        atomicMarkableReference = (AtomicMarkableReference)bl;
        // Read, compare and set happen under the reference's own lock, so concurrent calls with
        // the same id set it once.
        synchronized (atomicMarkableReference) {
            bl = (AtomicMarkableReference)metadata.nativeReportsDir;
            atomicMarkableReference = (String)((AtomicMarkableReference)bl).getReference();
            // Equal ids, including both null, return without marking or queuing a store.
            if (truncated == null ? atomicMarkableReference == null : truncated.equals(atomicMarkableReference)) {
                return;
            }
            ((AtomicMarkableReference)metadata.nativeReportsDir).set(truncated, true);
        }
        // The store task is queued after the lock is released.
        VideoMeetingDao videoMeetingDao = (VideoMeetingDao) metadata.crashlyticsDir;
        StoreTask metadata2 = new StoreTask(1, metadata);
        videoMeetingDao.enqueue(metadata2);
    }
}
