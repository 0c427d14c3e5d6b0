/*
 * Gives a writable SupportDatabase, switches write-ahead logging, and is Closeable.
 */
package app.db;

import java.io.Closeable;

public interface OpenHelper extends Closeable {
    SupportDatabase getWritableDatabase();

    void setWriteAheadLoggingEnabled(boolean z);
}
