package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import app.dao.CallHistoryDao;

/**
 * Room database "call_history_database" holding call_history_table, the calls as last read from
 * the server. Built once by CallHistoryViewModel; the implementation Room loads is
 * CallHistoryDatabase_Impl.
 */
public abstract class CallHistoryDatabase extends RoomDatabase {
    public static volatile CallHistoryDatabase instance;

    public abstract CallHistoryDao callHistoryDao();
}
