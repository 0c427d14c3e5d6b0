package config;

/** The crash reporter's settings: how many events a session keeps. */
public final class SettingsProvider {

    /** The session part of the settings. */
    public static final class SessionSettings {
        public int maxEvents = 8;
    }

    /** The settings read by the event store. */
    public static final class Settings {
        public final SessionSettings session = new SessionSettings();
    }

    private final Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }
}
