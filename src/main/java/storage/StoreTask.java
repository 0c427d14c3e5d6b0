package storage;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;

import app.crashlytics.persistence.FileStore;
import metadata.MetadataStore;

/**
 * Kind 1: stores the session's user id (the session-metadata FileStore's marked reference) in
 * the session's "user-data" file, when it changed since the last store.
 */
public final class StoreTask implements Callable<Object> {
    public final int kind;
    public final FileStore store;

    public StoreTask(int kind, FileStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public Object call() {
        if (kind == 1) {
            AtomicMarkableReference reference = (AtomicMarkableReference) store.nativeReportsDir;
            String userId;
            synchronized (reference) {
                if (!reference.isMarked()) {
                    return null;
                }
                userId = (String) reference.getReference();
                reference.set(userId, false);
            }
            ((MetadataStore) store.filesDir).writeUserId((String) store.appIdentifier, userId);
        }
        return null;
    }
}
