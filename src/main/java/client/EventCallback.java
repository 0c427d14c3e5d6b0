package client;

import status.Event;

/** Told of each status event of a push session. */
public interface EventCallback {
    void onEvent(Event event);
}
