package logapi;

/**
 * A logger with five levels. Each message method takes its argument(s) first and the message
 * format last; nothing is written when the level is off.
 */
public interface LevelLogger {
    boolean isErrorEnabled();

    boolean isWarnEnabled();

    boolean isInfoEnabled();

    boolean isDebugEnabled();

    boolean isTraceEnabled();

    void error(Object arg, String format);

    void error(Object arg1, Object arg2, String format);

    void warn(Object arg, String format);

    void warn(Object arg1, Object arg2, String format);

    void info(Object arg, String format);

    void info(Object arg1, Object arg2, String format);

    void debug(String message);

    void debug(Object arg, String format);

    void debug(Object arg1, Object arg2, String format);

    void trace(Object arg, String format);

    void trace(Object arg1, Object arg2, String format);
}
