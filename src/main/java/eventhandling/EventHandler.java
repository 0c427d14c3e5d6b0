/*
 * Declares the single callback through which each analytics breadcrumb event is delivered.
 */
package eventhandling;

import crashcore.AnalyticsEvent;

/** Handles breadcrumb events. */
public interface EventHandler {
    void handleEvent(AnalyticsEvent event);
}
