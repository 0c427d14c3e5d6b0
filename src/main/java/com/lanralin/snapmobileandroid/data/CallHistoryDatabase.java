package com.lanralin.snapmobileandroid.data;

import app.dao.CallHistoryDao;

/**
 * Room database "call_history_database" holding call_history_table, the calls as last read from
 * the server. Built once by CallHistoryViewModel; the implementation Room loads is
 * CallHistoryDatabase_Impl.
 */
public abstract class CallHistoryDatabase extends OneTableDatabase {
    public static volatile CallHistoryDatabase instance;

    @Override
    protected String table() {
        return "call_history_table";
    }

    @Override
    protected String createTableSql() {
        return CallHistoryDao.CREATE_TABLE_SQL;
    }

    public abstract CallHistoryDao callHistoryDao();
}
