/*
 * Holds a fixed, read-only list of explicit intents, each naming one phone maker's auto-start or
 * battery settings screen; an intent names a component only, and starting one whose app is not on
 * the phone fails, so one that the phone can open has to be picked from the list.
 */
package hacks;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The power-saver / auto-start settings screens of phone makers that stop background apps; one the
 * phone can open is offered so the user can allow the app.
 */
public final class PowerSaverIntents {
    /**
     * Makers with more than one known screen get one entry per screen; the unmodifiable wrapper
     * keeps the shared list from having entries added or removed, though each Intent in it can
     * still be changed.
     */
    public static final List<Intent> intents = Collections.unmodifiableList(Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")));

    /**
     * Holder of a constant only, so it is never instantiated.
     */
    private PowerSaverIntents() {
    }

    /**
     * Builds an explicit intent with no action, data or extras that names the package and activity
     * class exactly; nothing is looked up until the intent is started.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }
}
