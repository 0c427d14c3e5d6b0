package settings;

/** The crash reporter's settings store (type only). */
public interface SettingsStore {
}
