/*
 * Adapts the platform SQLiteOpenHelper and SQLiteDatabase to the app's OpenHelper, SupportDatabase
 * and SupportStatement interfaces. The helper is built lazily on first use and reused; each
 * getWritableDatabase call wraps the platform database in a new Database object, and compiled
 * statements are wrapped as Statement. Queries go through ArgBinder, which collects a query's
 * bound values as strings in index order and hands them to rawQuery.
 */
package views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

import java.io.File;
import java.util.ArrayList;

import app.db.OpenHelper;
import app.db.SocketAdapter;
import app.db.StatementBinder;
import app.db.SupportDatabase;
import app.db.SupportStatement;
import storage.Session;

/**
 * Open helper over the platform SQLite for a named database file (in the no-backup directory when
 * asked). The database it opens is wrapped as the app's SupportDatabase.
 */
public final class VoicemailViewImpl implements OpenHelper {
    public final Context context;
    public final String name;
    public final Session callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;
    /**
     * Created by helper() on first use; close() does nothing before that.
     */
    private SQLiteOpenHelper helper;

    public VoicemailViewImpl(Context context, String name, Session callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }

    /**
     * synchronized so two threads asking at once share one helper rather than each building one.
     */
    private synchronized SQLiteOpenHelper helper() {
        if (helper == null) {
            String path = name;
            if (name != null && useNoBackupDirectory) {
                // A null name keeps the path null, which SQLiteOpenHelper takes as an in-memory
                // database; otherwise the name is used as given unless the no-backup directory is
                // asked for.
                path = new File(context.getNoBackupFilesDir(), name).getAbsolutePath();
            }
            // Version 1 with empty onCreate and onUpgrade: the helper itself creates no tables and
            // migrates nothing.
            helper = new SQLiteOpenHelper(context, path, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    @Override
    public SupportDatabase getWritableDatabase() {
        // Each call returns a new wrapper; closing a wrapper closes the platform database it
        // wraps.
        return new Database(helper().getWritableDatabase());
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper().setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public void close() {
        // Skipped when no database was ever asked for, so closing never builds the helper.
        if (helper != null) {
            helper.close();
        }
    }

    /** Arguments collected by a query's binder, in bind order. */
    private static final class ArgBinder implements StatementBinder {
        final ArrayList<String> args = new ArrayList<>();

        /**
         * Indexes are 1-based as in SQLite: the list is padded with nulls up to index, then slot
         * index-1 is set. E.g. binding index 3 first on an empty list adds three nulls and sets
         * the third; a later bind at index 1 fills the first slot.
         */
        private void set(int index, String value) {
            while (args.size() < index) {
                args.add(null);
            }
            args.set(index - 1, value);
        }

        @Override
        public void bindBlob(byte[] value, int index) {
            set(index, new String(value));
        }

        @Override
        public void bindString(int index, String value) {
            set(index, value);
        }

        @Override
        public void bindNull(int index) {
            set(index, null);
        }

        /**
         * rawQuery takes only string arguments, so numbers are passed as their decimal text.
         */
        @Override
        public void bindDouble(int index, double value) {
            set(index, Double.toString(value));
        }

        @Override
        public void bindLong(long value, int index) {
            set(index, Long.toString(value));
        }

        @Override
        public void close() {
        }
    }

    private static final class Statement implements SupportStatement {
        final android.database.sqlite.SQLiteStatement statement;

        Statement(android.database.sqlite.SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public int executeUpdateDelete() {
            return statement.executeUpdateDelete();
        }

        @Override
        public long simpleQueryForLong() {
            return statement.simpleQueryForLong();
        }

        @Override
        public void bindBlob(byte[] value, int index) {
            statement.bindBlob(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            statement.bindString(index, value);
        }

        @Override
        public void bindNull(int index) {
            statement.bindNull(index);
        }

        @Override
        public void bindDouble(int index, double value) {
            statement.bindDouble(index, value);
        }

        /**
         * The interface puts the value before the index; the platform call takes the index first,
         * so the two are swapped here.
         */
        @Override
        public void bindLong(long value, int index) {
            statement.bindLong(index, value);
        }

        @Override
        public void close() {
            statement.close();
        }
    }

    private static final class Database implements SupportDatabase {
        final SQLiteDatabase db;

        Database(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public void beginTransaction() {
            db.beginTransaction();
        }

        @Override
        public void closeDatabase() {
            db.close();
        }

        @Override
        public SupportStatement compileStatement(String sql) {
            return new Statement(db.compileStatement(sql));
        }

        @Override
        public void endTransaction() {
            db.endTransaction();
        }

        @Override
        public void execSQL(String sql, Object[] args) {
            db.execSQL(sql, args);
        }

        @Override
        public void execSQLNoArgs(String sql) {
            db.execSQL(sql);
        }

        @Override
        public boolean inTransaction() {
            return db.inTransaction();
        }

        @Override
        public boolean isOpen() {
            return db.isOpen();
        }

        @Override
        public boolean isWriteAheadLoggingEnabled() {
            return db.isWriteAheadLoggingEnabled();
        }

        /** The query's text is its SQL; its binder fills the arguments. */
        @Override
        public Cursor query(SocketAdapter query, CancellationSignal cancellationSignal) {
            ArgBinder binder = new ArgBinder();
            query.configureSocket(binder);
            // A slot never bound, or bound to null, is passed to rawQuery as null.
            return db.rawQuery(query.getPackagePrefix(), binder.args.toArray(new String[0]), cancellationSignal);
        }

        @Override
        public Cursor rawQuery(SocketAdapter query) {
            // Runs the same path with no cancellation signal.
            return query(query, null);
        }

        @Override
        public void setTransactionSuccessful() {
            db.setTransactionSuccessful();
        }

        @Override
        public void close() {
            db.close();
        }
    }
}
