package app.session;

import java.util.HashMap;

/** Paging state of the call history read: window start and end (ms) and the record offset. */
final class SessionStore {
    static final HashMap<String, Object> state = new HashMap<>();

    private SessionStore() {
    }
}
