/*
 * Enables or disables one manifest component of the app's package at runtime, and logs a failure
 * instead of throwing it.
 */
package app.workutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** Turns one of the app's manifest components on or off. */
public final class ComponentToggle {
    private ComponentToggle() {
    }

    public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
        try {
            // DONT_KILL_APP keeps the running process alive after the setting changes.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            // Failures are only logged, so callers get no sign that the setting was not applied.
            Log.e("ComponentToggle", component.getName() + " " + (enabled ? "enabled" : "disabled") + " failed: " + e.getMessage());
        }
    }
}
