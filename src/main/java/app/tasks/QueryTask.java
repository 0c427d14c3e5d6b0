package app.tasks;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import app.dao.ContactPresenter;

/**
 * The query a Room LiveData runs each time its table changes (what Room would generate). Kind 8:
 * the voicemail list of ContactPresenter's database; any other kind (5 call history) reads through
 * its DAO when the DAO is a {@link Reader}.
 */
public final class QueryTask implements Callable<Object> {
    /** A DAO that turns its query's rows into its own records. */
    public interface Reader {
        RoomDatabase database();

        Object read(Cursor cursor);
    }

    public final Object dao;
    public final int kind;
    public final RoomSQLiteQuery query;

    public QueryTask(Object dao, int kind, RoomSQLiteQuery query) {
        this.dao = dao;
        this.kind = kind;
        this.query = query;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 8: {
                Cursor cursor = DBUtil.query(((ContactPresenter) dao).database, query, false, null);
                try {
                    return ContactPresenter.readVoicemails(cursor);
                } finally {
                    cursor.close();
                }
            }
            default: {
                if (!(dao instanceof Reader)) {
                    throw new IllegalArgumentException("no query of kind " + kind);
                }
                Reader reader = (Reader) dao;
                Cursor cursor = DBUtil.query(reader.database(), query, false, null);
                try {
                    return reader.read(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
    }
}
