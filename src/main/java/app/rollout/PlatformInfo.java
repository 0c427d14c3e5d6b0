package app.rollout;

/** The operating system of a crash report. */
public interface PlatformInfo {
}
