package settings;

/** The type part of a settings record (type only). */
public final class Settings2 {
}
