package model;

/** Details of the current process. */
public final class AppInfo {
    public String identifier;
}
