/*
 * Writes a session's changed custom keys. call first clears the SessionKeys pending-task slot.
 * Then, holding the keys' lock, it reads the current value and clears its changed mark. The value
 * is written through the owner's MetadataStore after the lock is released.
 */
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;

import app.crashlytics.persistence.FileStore;
import metadata.KeyValues;
import metadata.MetadataStore;
import session.SessionKeys;

/** Kind 2: stores the session's keys when marked changed, and frees the pending slot. */
public final class PersistTask implements Callable<Object> {
    public final int kind;
    public final SessionKeys keys;

    public PersistTask(int kind, SessionKeys keys) {
        this.kind = kind;
        this.keys = keys;
    }

    @Override
    public Object call() {
        keys.pendingTask.set(null);
        String value;
        synchronized (keys) {
            AtomicMarkableReference current = keys.current;
            // No change since the mark was last cleared, so nothing is written.
            if (!current.isMarked()) {
                return null;
            }
            value = ((KeyValues) current.getReference()).value;
            current.set(current.getReference(), false);
        }
        FileStore owner = keys.owner;
        ((MetadataStore) owner.filesDir).writeKeys((String) owner.appIdentifier, keys.internal, value);
        return null;
    }
}
