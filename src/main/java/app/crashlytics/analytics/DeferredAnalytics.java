package app.crashlytics.analytics;

import analyticsregistry.AnalyticsRegistryImpl;

import crashcore.AnalyticsEvent;

import eventlogging.EventLogger;
import eventhandling.EventHandler;
import eventhandling.NoOpEventHandler;

import dom.DomExceptionFactory;

import analyticsapi.AnalyticsRegistry;

import java.util.ArrayList;

/**
 * Defers Crashlytics analytics-event handling: events are queued while a no-op handler is installed.
 */
public final class DeferredAnalytics {

    /** The active event handler; starts as a no-op placeholder. */
    public volatile EventHandler delegate;

    /** Events queued while the no-op handler is installed. */
    public final ArrayList<AnalyticsEvent> pendingEvents;

    /** The event logger; starts as a placeholder. */
    public volatile EventLogger eventLogger;

    /**
     * Creates the deferrer, installs the no-op delegate, and registers the analytics listener.
     */
    public DeferredAnalytics(AnalyticsRegistry registry) {
        super();
        DomExceptionFactory domExceptionFactory = new DomExceptionFactory(16);
        EventHandler noOp = new NoOpEventHandler();
        this.delegate = noOp;
        // The list is not synchronised; AnalyticsEventListener touches it only while holding this
        // holder's lock.
        ArrayList<AnalyticsEvent> arrayList = new ArrayList<AnalyticsEvent>();
        this.pendingEvents = arrayList;
        this.eventLogger = domExceptionFactory;

        // Registration comes last so a callback fired during it finds the delegate, queue and
        // logger already set.
        AnalyticsEventListener analyticsEventListener =
                new AnalyticsEventListener(this);
        // The registry must be an AnalyticsRegistryImpl, otherwise construction fails with
        // ClassCastException.
        AnalyticsRegistryImpl analyticsRegistryImpl =
                (AnalyticsRegistryImpl)registry;
        analyticsRegistryImpl.registerListener(analyticsEventListener);
    }

}
