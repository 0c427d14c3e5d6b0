package eventhandling;

import crashcore.AnalyticsEvent;

/** The handler used while no analytics is available: it drops every event. */
public final class NoOpEventHandler implements EventHandler {

    @Override
    public void handleEvent(AnalyticsEvent event) {
    }
}
