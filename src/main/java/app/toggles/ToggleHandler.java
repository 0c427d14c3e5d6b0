/*
 * Keeps an on/off value both in memory and in SharedPreferences under one key. The static
 * onToggled updates both, and a null preferences object makes the value memory-only.
 */
package app.toggles;

import android.content.SharedPreferences;

/**
 * A stored on/off setting: a toggle writes its state under its key.
 */
public final class ToggleHandler {
    public final SharedPreferences preferences;
    public final String key;
    public boolean checked;

    public ToggleHandler(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
        // The toggle starts unchecked when there are no preferences or the key was never stored.
        this.checked = preferences != null && preferences.getBoolean(key, false);
    }

    public static void onToggled(ToggleHandler handler, boolean checked) {
        handler.checked = checked;
        if (handler.preferences != null) {
            handler.preferences.edit().putBoolean(handler.key, checked).apply();
        }
    }
}
