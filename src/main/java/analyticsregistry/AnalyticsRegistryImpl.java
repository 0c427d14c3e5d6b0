package analyticsregistry;

import java.util.ArrayList;
import java.util.List;

import analyticsapi.AnalyticsListener;
import analyticsapi.AnalyticsRegistry;

/**
 * Where listeners wait for the analytics connector. No analytics library is in the app, so the
 * registered listeners are only kept.
 */
public final class AnalyticsRegistryImpl implements AnalyticsRegistry {
    public final List<AnalyticsListener> listeners = new ArrayList<>();

    public synchronized void registerListener(AnalyticsListener listener) {
        listeners.add(listener);
    }
}
