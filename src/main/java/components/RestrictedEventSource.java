package components;

import events.EventSource;

/** The event source handed to a component that may not publish events. */
public final class RestrictedEventSource implements EventSource {
}
