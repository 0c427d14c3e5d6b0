/*
 * On construction, opens the app-wide Room call history database and takes its DAO. It then
 * exposes the call_history_table rows as LiveData, newest time first. The DAO and that LiveData
 * are also stored on a new e_2 object, which is kept as callHistoryStore.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.e_2;
import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;

import app.dao.CallHistoryDao;
import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import app.tasks.QueryTask;

public final class CallHistoryViewModel extends AndroidViewModel {

    public final e_2 callHistoryStore;
    public final LiveData callHistory;

    public CallHistoryViewModel(Application application) {
        super(application);
        e_2 store = new e_2();
        // Lazily create the shared database instance (double-checked locking)
        if (CallHistoryDatabase.instance == null) {
            synchronized (CallHistoryDatabase.class) {
                if (CallHistoryDatabase.instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(application.getApplicationContext(), CallHistoryDatabase.class, "call_history_database");
                    // If no migration matches, Room drops and recreates the tables when the schema
                    // version changes, so stored call history is lost rather than the open
                    // failing.
                    builder.fallbackToDestructiveMigration();
                    CallHistoryDatabase.instance = (CallHistoryDatabase) builder.build();
                }
            }
        }
        CallHistoryDao callHistoryDao = CallHistoryDatabase.instance.callHistoryDao();
        store.b = callHistoryDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM call_history_table ORDER BY time DESC", 0);
        // The LiveData re-runs the query through QueryTask each time call_history_table is
        // invalidated while it has observers; Room runs that query off the main thread.
        this.callHistory = ((RoomDatabase) callHistoryDao.database).getInvalidationTracker().createLiveData(new String[]{"call_history_table"}, new QueryTask(callHistoryDao, 5, query));
        store.d = this.callHistory;
        this.callHistoryStore = store;
    }
}
