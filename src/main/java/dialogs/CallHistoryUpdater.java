package dialogs;

import com.google.gson.internal.e_2;

import app.dao.CallHistoryDao;
import app.session.CallRecord;

import java.util.ArrayList;

/** Stores a batch of calls read from the server (kind 23) in the call history table of the store's DAO. */
public final class CallHistoryUpdater implements Runnable {
    public final e_2 store;
    public final int kind;
    public final ArrayList<CallRecord> records;

    public CallHistoryUpdater(e_2 store, int kind, java.util.List<CallRecord> records) {
        this.store = store;
        this.kind = kind;
        this.records = new ArrayList<>(records);
    }

    @Override
    public void run() {
        if (store != null && store.b instanceof CallHistoryDao) {
            ((CallHistoryDao) store.b).insertAll(records);
        }
    }
}
