/*
 * Runs one piece of the crash controller's work when called on a background executor; only kind 3
 * does anything, writing a session-start line, and every call returns null.
 */
package controller;

import java.util.concurrent.Callable;

import callbacks.TaskCallback;
import crashcore.CrashController;

/** Background work of the crash controller. Kind 3: records the session start in the crash log. */
public final class ControllerRunnable implements Callable<Object> {
    public final CrashController controller;
    public final int kind;
    public final TaskCallback callback;

    public ControllerRunnable(CrashController controller, int kind, TaskCallback callback) {
        this.controller = controller;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public Object call() {
        if (kind == 3) {
            // Milliseconds since the controller's session start; called 1500 ms in, writeLine
            // records "1500 Session started".
            long elapsed = System.currentTimeMillis() - controller.startTimeMillis;
            controller.logManager.writeLine(elapsed, "Session started");
        }
        return null;
    }
}
