/*
 * Database operations used by this layer: transactions, compiled statements, and SQL execution
 * with or without bind arguments. It also covers queries described by a SocketAdapter, with or
 * without a CancellationSignal, and checks for the open and write-ahead logging states.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;

public interface SupportDatabase extends Closeable {
    void beginTransaction();

    void closeDatabase();

    SupportStatement compileStatement(String str);

    void endTransaction();

    void execSQL(String str, Object[] objArr);

    void execSQLNoArgs(String str);

    boolean inTransaction();

    boolean isOpen();

    boolean isWriteAheadLoggingEnabled();

    Cursor query(SocketAdapter query, CancellationSignal cancellationSignal);

    Cursor rawQuery(SocketAdapter query);

    void setTransactionSuccessful();
}
