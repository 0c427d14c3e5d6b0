/*
 * Provides Room's plumbing for a database with a single table, done by hand. Each subclass
 * supplies the table name and its CREATE statement. createOpenHelper wraps these in a
 * RoomOpenHelper delegate at version 1 that creates the table and Room's master table holding the
 * identity hash. The invalidation tracker watches just that table, and clearAllTables empties it.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * A Room database of one table, opened, tracked and cleared as Room's compiler would generate it
 * (the build runs no annotation processor). Each database names its table and CREATE statement;
 * its _Impl class, which Room's builder looks up by name, hands out the DAO.
 */
public abstract class OneTableDatabase extends RoomDatabase {
    /** The table's name; RoomDatabase's constructor reads it, so it is a constant. */
    protected abstract String table();

    /**
     * Must create the table named by table(), since the tracker and the drop and delete statements
     * use that name.
     */
    protected abstract String createTableSql();

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        String table = table();
        String createTableSql = createTableSql();
        // The hash comes from the table name, e.g. "voicemail_table_v1", and is passed as both
        // identity and legacy hash. RoomOpenHelper compares it with the row stored in
        // room_master_table when the database opens.
        String identityHash = table + "_v1";
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(createTableSql);
                // The master table and its row 42 hold the hash that RoomOpenHelper reads back on
                // later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the data table is dropped; RoomOpenHelper then recreates it through
                // createAllTables.
                db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and invalidation tracking started before the user
                // callbacks run, so queries made inside a callback's onOpen work against a tracked
                // database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, identityHash, identityHash);
        // The helper file gets the name given to Room's builder, and the helper comes from the
        // factory the builder configured.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, table());
    }

    @Override
    public void clearAllTables() {
        // Clearing is blocking disk work, so Room rejects it on the main thread unless main-thread
        // queries were allowed.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, and endTransaction sits in finally, so a failed
            // delete is rolled back rather than left half done.
            beginTransaction();
            db.execSQL("DELETE FROM `" + table() + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction, the WAL checkpoint and VACUUM reclaim the freed space. VACUUM
            // is skipped when an outer transaction is still open, since SQLite refuses it inside
            // one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
