package options;

/**
 * An image setting: a quality value and its mode.
 */
public final class Config {
    public final int value;
    public final ConfigMode mode;

    public Config(int value, ConfigMode mode) {
        this.value = value;
        this.mode = mode;
    }
}
