package app.crashlytics.analytics;

import controller.ControllerRunnable;

import com.google.android.gms.tasks.TaskCompletionSource;

import crashcore.CrashController;
import crashcore.TaskExecutors;

import callbacks.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import tasks.TaskWrapper;

/**
 * Callable that, when enabled, submits one ControllerRunnable to the controller's background
 * executor.
 */
public final class SessionInitTask
implements Callable<Object> {

    public final boolean enabled;
    public final CrashController controller;
    public final TaskCallback callback;

    /**
     * Creates a callable that submits controller work when enabled.
     *
     * @param enabled whether to run the work
     * @param controller the controller whose executor runs the work
     * @param callback the callback passed to the submitted work
     */
    public SessionInitTask(boolean enabled, CrashController controller, TaskCallback callback) {
        this.enabled = enabled;
        this.controller = controller;
        this.callback = callback;
    }

    /**
     * Submits the controller work on its background executor when enabled.
     *
     * @return null
     */
    @Override
    public Object call() {
        CrashController reportManager;
        // When disabled nothing is submitted; call returns null either way and never waits for the
        // submitted work.
        if (this.enabled) {
            reportManager = this.controller;
            // Forces a NullPointerException here if the controller is null.
            reportManager.getClass();
            ControllerRunnable controllerRunnable3 = new ControllerRunnable(reportManager, 3, this.callback);
            ExecutorService executor = TaskExecutors.executor;
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
            // The work runs on the controller's backgroundExecutor; the completion source is only
            // handed to the wrapper.
            Executor executorService3 = reportManager.backgroundExecutor;
            TaskWrapper taskWrapper5 = new TaskWrapper(controllerRunnable3, executorService3, taskCompletionSource, 6);
            executorService3.execute(taskWrapper5);
        }
        return null;
    }
}
