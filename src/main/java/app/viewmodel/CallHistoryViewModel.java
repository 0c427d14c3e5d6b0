package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.e_2;
import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;

import app.dao.CallHistoryDao;
import app.database.DatabaseBuilder;
import app.database.SqlDatabase;
import app.database.SqlQuery;
import app.database.TrackingLiveData;
import app.tasks.QueryTask;
import app.util.MimeValidator;

public final class CallHistoryViewModel extends AndroidViewModel {

    public final e_2 callHistoryStore;
    public final TrackingLiveData callHistory;

    public CallHistoryViewModel(Application application) {
        super(application);
        // Each view model gets its own e_2, but all of them share one database instance.
        e_2 store = new e_2();
        // Lazily create the shared database instance (double-checked locking)
        if (CallHistoryDatabase.instance == null) {
            synchronized (CallHistoryDatabase.class) {
                if (CallHistoryDatabase.instance == null) {
                    // The application context keeps the process-wide database from holding on to
                    // an Activity.
                    DatabaseBuilder builder = MimeValidator.databaseBuilder(application.getApplicationContext(), CallHistoryDatabase.class, "call_history_database");
                    builder.applyDefaults();
                    CallHistoryDatabase.instance = (CallHistoryDatabase) builder.build();
                }
            }
        }
        CallHistoryDao callHistoryDao = CallHistoryDatabase.instance.callHistoryDao();
        store.b = callHistoryDao;
        // Rows are newest first by time. The tracker watches only the tables listed below, so the
        // array must name every table this query reads.
        SqlQuery query = SqlQuery.acquire(0, "SELECT * FROM call_history_table ORDER BY time DESC");
        this.callHistory = ((SqlDatabase) callHistoryDao.database).invalidationTracker.createLiveData(new String[]{"call_history_table"}, new QueryTask(callHistoryDao, 5, query));
        store.d = this.callHistory;
        this.callHistoryStore = store;
    }
}
