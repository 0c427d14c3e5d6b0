/*
 * A logger that never writes: every level check answers false and emit drops what it is given, so
 * INSTANCE serves where a logger is required but no output is wanted.
 */
package logimpl;

import logging.LevelLoggerBase;

/** The logger that writes nothing: every level is off. */
public final class LoggerImpl extends LevelLoggerBase {
    public static final LoggerImpl INSTANCE = new LoggerImpl();

    @Override
    public boolean isErrorEnabled() {
        return false;
    }

    @Override
    public boolean isWarnEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    /**
     * Level and arguments are ignored, so nothing is written even when a caller skips the level
     * checks.
     */
    @Override
    public void emit(int level, Object[] args) {
    }
}
