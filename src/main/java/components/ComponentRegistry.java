package components;

import android.content.Context;

import com.lanralin.snapmobileandroid.MyApp;

import java.util.HashMap;
import java.util.Map;

import app.crashlytics.CrashlyticsRegistrar;
import app.crashlytics.analytics.CrashlyticsFacade;

/**
 * The app's component registry: one instance of each registered component class. The crash-log
 * facade is registered on first request, built for the running application by
 * {@link CrashlyticsRegistrar}.
 */
public final class ComponentRegistry {
    private static ComponentRegistry defaultRegistry;

    private final Map<Class<?>, Object> components = new HashMap<>();
    private Context crashContext;

    /** The registry of the running app. */
    public static synchronized ComponentRegistry getDefault() {
        if (defaultRegistry == null) {
            defaultRegistry = new ComponentRegistry();
        }
        return defaultRegistry;
    }

    /** Registers the component under its class, replacing any earlier one. */
    public synchronized void register(Class<?> cls, Object component) {
        components.put(cls, component);
        if (cls == CrashlyticsFacade.class) {
            crashContext = MyApp.instance;
        }
    }

    /**
     * The component registered under the class; null when there is none. The crash-log facade
     * is registered here on first request once the application exists.
     */
    public synchronized Object getComponent(Class<?> cls) {
        Object component = components.get(cls);
        if (cls == CrashlyticsFacade.class) {
            // Built for the running application; a new application (process) gets its own.
            Context context = MyApp.instance;
            if (context != null && (component == null || crashContext != context)) {
                component = CrashlyticsRegistrar.create(context);
                components.put(cls, component);
                crashContext = context;
            }
        }
        return component;
    }
}
