package app.storage;

import android.os.Looper;

import app.db.OpenHelper;

/** A database reached through the app's open helper, with the checks made before writing. */
public abstract class Database {
    public abstract OpenHelper getOpenHelper();

    public abstract boolean inTransaction();

    /** Writes must not run on the main thread. */
    public void checkThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /** A statement is compiled only inside a transaction or with none open on another thread. */
    public void checkTransaction() {
        if (!inTransaction() && getOpenHelper().getWritableDatabase().inTransaction()) {
            throw new IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.");
        }
    }
}
