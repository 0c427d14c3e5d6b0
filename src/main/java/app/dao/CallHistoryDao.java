/*
 * Defines the call history table and the reads and writes on it. The insert and delete-all
 * statements are built once in the constructor on the given database, and each write runs inside a
 * Room transaction. Both CallRecord and CallRecord2 rows go through one insert adapter. Rows come
 * back as CallRecords through read, which QueryTask drives by way of database() and the Reader
 * interface.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.session.CallRecord;
import app.session.CallRecord2;
import app.tasks.QueryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The call history table (what Room's processor would generate for the DAO): rows of CallRecord
 * (or CallRecord2) keyed by time, number and type, newest first when read.
 */
public final class CallHistoryDao implements QueryTask.Reader {
    /**
     * The primary key is the triple time, number and type. INSERT OR REPLACE therefore overwrites
     * a row only when all three match, and the eight other columns never decide identity.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `call_history_table` ("
            + "`time` TEXT NOT NULL, `number` TEXT NOT NULL, `type` INTEGER NOT NULL, `duration` INTEGER NOT NULL, "
            + "`name` TEXT, `action` TEXT, `by_domain` TEXT, `by_subscriber` TEXT, `queue_name` TEXT, `domain` TEXT, "
            + "`orig_domain` TEXT, PRIMARY KEY(`time`, `number`, `type`))";

    /**
     * This is also handed out by database(), so QueryTask runs its queries on the same database
     * that this DAO writes to.
     */
    public final RoomDatabase database;
    /** Inserts a CallRecord or a CallRecord2, replacing the row of the same call. */
    public final EntityInsertionAdapter<Object> insertAdapter;
    /**
     * Room compiles this statement once and lends it out through acquire and release, so deleteAll
     * must always give it back.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public CallHistoryDao(RoomDatabase database) {
        this.database = database;
        // The adapter is typed on Object so one adapter can take both record classes.
        this.insertAdapter = new EntityInsertionAdapter<Object>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `call_history_table` (`time`,`number`,`type`,`duration`,`name`,`action`,`by_domain`,`by_subscriber`,`queue_name`,`domain`,`orig_domain`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object row) {
                // A null time or number is bound as "" because those columns are NOT NULL and a
                // NULL there would make the insert fail. For example, two calls with no start
                // time, number "100" and type 1 share the key ("", "100", 1), so the second one
                // replaces the first.
                if (row instanceof CallRecord) {
                    CallRecord record = (CallRecord) row;
                    bindText(statement, 1, record.timeStart == null ? "" : record.timeStart);
                    bindText(statement, 2, record.number == null ? "" : record.number);
                    statement.bindLong(3, record.callType);
                    statement.bindLong(4, record.duration);
                    bindText(statement, 5, record.name);
                    bindText(statement, 6, record.action);
                    bindText(statement, 7, record.byDomain);
                    bindText(statement, 8, record.bySubscriber);
                    bindText(statement, 9, record.queueName);
                    bindText(statement, 10, record.domain);
                    bindText(statement, 11, record.origDomain);
                } else {
                    CallRecord2 record = (CallRecord2) row;
                    bindText(statement, 1, record.time == null ? "" : record.time);
                    bindText(statement, 2, record.number == null ? "" : record.number);
                    statement.bindLong(3, record.type);
                    statement.bindLong(4, record.duration);
                    bindText(statement, 5, record.name);
                    // CallRecord2 has none of the six columns action through orig_domain, so
                    // positions 6 to 11 are stored as NULL.
                    for (int i = 6; i <= 11; i++) {
                        statement.bindNull(i);
                    }
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM call_history_table";
            }
        };
    }

    /**
     * A null field becomes SQL NULL instead of being passed to bindString.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /** Stores a batch of calls, replacing rows of the same calls. */
    public void insertAll(List<CallRecord> records) {
        database.assertNotSuspendingTransaction();
        database.runInTransaction(() -> {
            // The list is copied because a List<CallRecord> cannot be passed where the adapter
            // expects objects. The whole batch shares one transaction, so either every row is
            // stored or none is.
            insertAdapter.insert(new ArrayList<Object>(records));
        });
    }

    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired outside the transaction and released in finally, so it goes
        // back to the shared statement even when the delete throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        try {
            database.runInTransaction(() -> {
                statement.executeUpdateDelete();
            });
        } finally {
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public RoomDatabase database() {
        return database;
    }

    /** The rows of a query of call_history_table as CallRecords. */
    @Override
    public Object read(Cursor cursor) {
        // Each column index is looked up by name once before the loop. A query that leaves out any
        // of the eleven columns throws here, so callers must select all of them.
        int time = CursorUtil.getColumnIndexOrThrow(cursor, "time");
        int number = CursorUtil.getColumnIndexOrThrow(cursor, "number");
        int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        int duration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        int action = CursorUtil.getColumnIndexOrThrow(cursor, "action");
        int byDomain = CursorUtil.getColumnIndexOrThrow(cursor, "by_domain");
        int bySubscriber = CursorUtil.getColumnIndexOrThrow(cursor, "by_subscriber");
        int queueName = CursorUtil.getColumnIndexOrThrow(cursor, "queue_name");
        int domain = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
        int origDomain = CursorUtil.getColumnIndexOrThrow(cursor, "orig_domain");
        List<CallRecord> records = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // The arguments are in the constructor's order (duration first, then time, type and
            // number). The sixth argument is always false because the table has no column for it.
            // A cursor with no rows gives an empty list.
            records.add(new CallRecord(cursor.getInt(duration), cursor.getString(time), cursor.getInt(type),
                    cursor.getString(number), cursor.getString(name), false, cursor.getString(action),
                    cursor.getString(byDomain), cursor.getString(bySubscriber), cursor.getString(queueName),
                    cursor.getString(domain), cursor.getString(origDomain)));
        }
        return records;
    }
}
