package com.lanralin.snapmobileandroid.data;

import app.dao.CallHistoryDao;

/**
 * The implementation of CallHistoryDatabase that Room's builder looks up by name (what Room's
 * annotation processor would generate; the build has no processor).
 */
public final class CallHistoryDatabase_Impl extends CallHistoryDatabase {
    private volatile CallHistoryDao callHistoryDao;

    @Override
    public CallHistoryDao callHistoryDao() {
        if (callHistoryDao != null) {
            return callHistoryDao;
        }
        synchronized (this) {
            if (callHistoryDao == null) {
                callHistoryDao = new CallHistoryDao(this);
            }
            return callHistoryDao;
        }
    }
}
