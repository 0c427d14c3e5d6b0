/*
 * Opens the shared Room call-history database once per process and exposes its DAO for writes. It
 * also exposes a LiveData of every row ordered newest first, which Room's invalidation tracker
 * refreshes whenever call_history_table changes.
 */
package app.provider;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;

import app.dao.CallHistoryDao;
import app.tasks.QueryTask;

/** The stored call history: its rows (newest first) as LiveData and the DAO that writes them. */
public final class CallHistoryProvider {
    public final LiveData liveData;
    public final CallHistoryDao writer;

    public CallHistoryProvider(Application application) {
        // Double-checked locking: the second null test inside the lock stops two threads that both
        // saw null from building two databases.
        if (CallHistoryDatabase.instance == null) {
            synchronized (CallHistoryDatabase.class) {
                if (CallHistoryDatabase.instance == null) {
                    // With fallbackToDestructiveMigration, a schema version change that has no
                    // migration wipes and recreates the tables instead of failing, and the stored
                    // history is lost.
                    CallHistoryDatabase.instance = Room.databaseBuilder(application.getApplicationContext(),
                            CallHistoryDatabase.class, "call_history_database").fallbackToDestructiveMigration().build();
                }
            }
        }
        this.writer = CallHistoryDatabase.instance.callHistoryDao();
        // The query takes 0 bind arguments. Ordering by time descending puts the newest call
        // first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM call_history_table ORDER BY time DESC", 0);
        // The tracker watches call_history_table and reruns the query task whenever that table is
        // invalidated, so writes made through writer reach observers of liveData.
        this.liveData = ((RoomDatabase) writer.database).getInvalidationTracker()
                .createLiveData(new String[]{"call_history_table"}, new QueryTask(writer, 5, query));
    }
}
