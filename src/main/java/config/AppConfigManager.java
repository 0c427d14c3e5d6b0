package config;

import android.content.Context;

import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.MyApp;

import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;

/**
 * The app's view of the SIP engine's settings: the engine Config (section/key values such as
 * app/link_popup_enabled) and the core they belong to. Before the core exists the same settings
 * file is read, so values written either way are the same values.
 */
public final class AppConfigManager {
    private static AppConfigManager instance;

    private AppConfigManager() {
    }

    /** The settings view, or null while neither the core's manager nor the application exists. */
    public static synchronized AppConfigManager getInstance() {
        if (context() == null) {
            return null;
        }
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** The context whose files hold the settings: the core manager's, else the application. */
    private static Context context() {
        LinphoneManager manager = LinphoneManager.getInstance();
        return manager != null ? manager.context : MyApp.instance;
    }

    /** The SIP core, or null before it is created. */
    public static Core getCore() {
        return LinphoneManager.getCoreOrNull();
    }

    /** The account (seen as a proxy config) at index n of the core's list, or null (also for n < 0). */
    public static ProxyConfig getProxyConfig(int n) {
        Core core = getCore();
        if (core == null) {
            return null;
        }
        ProxyConfig[] list = core.getProxyConfigList();
        return n >= 0 && n < list.length ? list[n] : null;
    }

    /** The engine's settings: the core's Config, or the same settings file before the core exists. */
    public Config getConfig() {
        Core core = getCore();
        if (core != null) {
            return core.getConfig();
        }
        return Factory.instance().createConfig(LinphoneManager.configPath(context()));
    }

    /** Turns STUN off: calls and registrations use no STUN server. */
    public void disableStun() {
        Core core = getCore();
        if (core != null) {
            core.setStunServer(null);
        } else {
            getConfig().setString("net", "stun_server", null);
        }
    }

    /** Whether video calls are enabled in the engine settings (video/enabled, off by default). */
    public boolean isVideoEnabled() {
        return getConfig().getBool("video", "enabled", false);
    }
}
