/*
 * Binds values to statement parameters by index; bindBlob and bindLong take the value before the
 * index.
 */
package app.db;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
    void bindBlob(byte[] bArr, int i);

    void bindString(int i, String str);

    void bindNull(int i);

    void bindDouble(int i, double d);

    void bindLong(long j, int i);
}
