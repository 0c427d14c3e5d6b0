package app.settings;

/**
 * Told when a settings switch changes.
 */
public interface SwitchListener {
    void onValueChanged(Object value);
}
