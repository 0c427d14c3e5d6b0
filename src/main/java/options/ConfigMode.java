package options;

/**
 * How a stored image setting is applied.
 */
public enum ConfigMode {
    DEFAULT,
    STRICT
}
