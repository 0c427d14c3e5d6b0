package session;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import app.crashlytics.persistence.FileStore;
import metadata.KeyValues;

/**
 * The custom keys of a session (internal or user keys): the current keys, marked when changed
 * and not stored yet, and the one store task pending.
 */
public final class SessionKeys {
    public final FileStore owner;
    public final boolean internal;
    public final AtomicMarkableReference current;
    public final AtomicReference pendingTask = new AtomicReference();

    public SessionKeys(FileStore owner, boolean internal) {
        this.owner = owner;
        this.internal = internal;
        this.current = new AtomicMarkableReference(new KeyValues(internal ? 8192 : 1024), false);
    }
}
