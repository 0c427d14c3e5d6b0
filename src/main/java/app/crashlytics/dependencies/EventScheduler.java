package app.crashlytics.dependencies;

/** Marks the holder of the crash reporter's shared executor and stores. */
public interface EventScheduler {
}
