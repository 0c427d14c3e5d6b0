package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.G_2;

import java.util.HashMap;

import app.dao.CallHistoryWriter;
import app.database.SqlDatabase;
import app.provider.CallHistoryProvider;
import app.session.CallRecord2;

public final class DatabaseViewModel
        extends AndroidViewModel {

    public final CallHistoryProvider dbHelper;
    public final G_2 callHistoryData;
    public HashMap cache;
    public HashMap filters;
    public String query;
    public int page;
    public boolean initialized;

    public DatabaseViewModel(Application application) {
        super(application);
        this.dbHelper = new CallHistoryProvider(application);
        this.callHistoryData = (G_2) dbHelper.liveData;
    }

    /**
     * Inserts one record in its own transaction. endTransaction always runs, and
     * setTransactionSuccessful is reached only when insert returns without throwing.
     */
    public final void insert(CallRecord2 call) {
        CallHistoryWriter writer = (CallHistoryWriter) this.dbHelper.writer;
        SqlDatabase database = writer.database;
        database.assertAccessible();
        database.beginTransaction();
        try {
            writer.insertAdapter.insert(call);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
