package logapi;

/** Gives the logger of a name. */
public interface LoggerFactory {
    LevelLogger getLogger(String name);
}
