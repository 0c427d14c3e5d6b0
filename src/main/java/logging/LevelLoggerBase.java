/*
 * Routes every LevelLogger call to one abstract sink, emit(level, args), using level numbers 1
 * error, 2 warn, 3 info, 4 debug and 5 trace. Each method first checks the matching isXEnabled
 * guard, so a disabled level builds no argument array. One-argument calls wrap the object in a
 * single-element array, and two-argument calls go through logWithArgs. Only the level and the
 * argument array reach emit; the message string is not passed on.
 */
package logging;

import logapi.LevelLogger;
import common.FailureWrapper;

import java.io.Serializable;

public abstract class LevelLoggerBase implements Serializable, LevelLogger {

    /**
     * Returns the exception held by a FailureWrapper and null for anything else, including a null
     * argument, because instanceof is false for null.
     */
    public static final Throwable extractThrowable(Object obj) {
        if (obj instanceof FailureWrapper) {
            return ((FailureWrapper) obj).exception;
        }
        return null;
    }

    @Override
    public void info(Object obj, String str) {
        if (isInfoEnabled()) {
            emit(3, new Object[]{obj});
        }
    }

    @Override
    public void error(Object obj, Object obj2, String str) {
        if (isErrorEnabled()) {
            logWithArgs(1, str, obj, obj2);
        }
    }

    @Override
    public void debug(String str) {
        if (isDebugEnabled()) {
            // A message-only debug call passes a null array rather than an empty one, so emit
            // implementations have to accept null args.
            emit(4, null);
        }
    }

    @Override
    public void trace(Object obj, String str) {
        if (isTraceEnabled()) {
            emit(5, new Object[]{obj});
        }
    }

    @Override
    public void warn(Object obj, String str) {
        if (isWarnEnabled()) {
            emit(2, new Object[]{obj});
        }
    }

    @Override
    public void debug(Object obj, Object obj2, String str) {
        if (isDebugEnabled()) {
            logWithArgs(4, str, obj, obj2);
        }
    }

    @Override
    public void error(Object obj, String str) {
        if (isErrorEnabled()) {
            emit(1, new Object[]{obj});
        }
    }

    @Override
    public void info(Object obj, Object obj2, String str) {
        if (isInfoEnabled()) {
            logWithArgs(3, str, obj, obj2);
        }
    }

    @Override
    public void trace(Object obj, Object obj2, String str) {
        if (isTraceEnabled()) {
            logWithArgs(5, str, obj, obj2);
        }
    }

    @Override
    public void warn(Object obj, Object obj2, String str) {
        if (isWarnEnabled()) {
            logWithArgs(2, str, obj, obj2);
        }
    }

    @Override
    public void debug(Object obj, String str) {
        if (isDebugEnabled()) {
            emit(4, new Object[]{obj});
        }
    }

    /**
     * From this class it receives a level from 1 to 5 and either null or an array of one or two
     * objects.
     */
    public abstract void emit(int level, Object[] args);

    // A trailing Throwable argument is not passed on as a format argument.
    public void logWithArgs(int level, String fmt, Object arg1, Object arg2) {
        // For example, warn(a, new IOException(), msg) reaches emit(2, {a}), while warn(a, "x",
        // msg) reaches emit(2, {a, "x"}).
        if (arg2 instanceof Throwable) {
            Object[] args = {arg1};
            Throwable throwable = (Throwable) arg2;
            emit(level, args);
        } else {
            emit(level, new Object[]{arg1, arg2});
        }
    }
}
