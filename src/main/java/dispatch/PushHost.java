package dispatch;

import status.Event;

/** Told when a push session fails. */
public interface PushHost {
    void onFailure(Event event);
}
