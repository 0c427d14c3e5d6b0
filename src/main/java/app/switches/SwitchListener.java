package app.switches;

/** Told of switch events: an event, a reset, a warning text, an on/off toggle. */
public interface SwitchListener {
    void onEvent(String event);

    void onReset();

    void onWarning(String text);

    void onToggle(boolean enable);
}
