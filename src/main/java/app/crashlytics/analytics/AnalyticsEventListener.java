package app.crashlytics.analytics;

import crashcore.AnalyticsEvent;

import android.os.Bundle;
import android.util.Log;

import eventlogging.EventLogger;
import eventhandling.EventHandler;
import eventhandling.NoOpEventHandler;

import handlers.IndexedHandler;

import analyticsapi.AnalyticsListener;
import analyticsapi.AnalyticsProvider;

/**
 * Bridges the analytics callbacks to its DeferredAnalytics holder; all state it reads or changes
 * lives in the holder.
 */
public final class AnalyticsEventListener
implements EventHandler, EventLogger, AnalyticsListener {

    /** The enclosing deferred-analytics holder whose delegate/pendingEvents are managed. */
    public final DeferredAnalytics holder;

    /**
     * Creates the listener.
     *
     * @param holder the deferred-analytics holder
     */
    public AnalyticsEventListener(DeferredAnalytics holder) {
        super();
        this.holder = holder;
    }

    /** Queues the event while the no-op delegate is installed, and forwards it to the current delegate. */
    @Override
    public void handleEvent(AnalyticsEvent analyticsEvent) {
        // Locking on the holder keeps the instanceof check and the queue add on one delegate
        // value, and serialises access to the unsynchronised queue.
        synchronized (this.holder) {
            if (this.holder.delegate instanceof NoOpEventHandler) {
                this.holder.pendingEvents.add(analyticsEvent);
            }
            // The forward happens in both cases, so a queued event is also passed to the no-op
            // delegate.
            this.holder.delegate.handleEvent(analyticsEvent);
        }
    }

    /** Logs that the analytics connector is available, then fails. */
    @Override
    public void onAnalyticsAvailable(AnalyticsProvider analyticsProvider) {
        this.holder.getClass();
        // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled for
        // this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "AnalyticsConnector now available.", (Throwable) null);
        }
        // The provider's value is only type-checked; the method always ends by throwing.
        if (analyticsProvider.get() != null) throw new ClassCastException();
        new IndexedHandler(26);
        throw null;
    }

    /** Forwards the bundle to the holder's event logger. */
    @Override
    public void onBundleReceived(Bundle bundle) {
        this.holder.eventLogger.onBundleReceived(bundle);
    }
}
