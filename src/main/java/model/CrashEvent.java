package model;

/** One crash event of a session (type only). */
public final class CrashEvent {
}
