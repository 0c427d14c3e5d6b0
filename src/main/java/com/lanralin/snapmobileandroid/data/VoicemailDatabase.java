package com.lanralin.snapmobileandroid.data;

import app.dao.ContactPresenter;

/**
 * Room database "voicemail_database" holding voicemail_table, the voicemails of the three folders
 * as last read from the server. Built once by VoicemailViewModel; the implementation Room loads
 * is VoicemailDatabase_Impl.
 */
public abstract class VoicemailDatabase extends OneTableDatabase {
    public static volatile VoicemailDatabase instance;

    @Override
    protected String table() {
        return "voicemail_table";
    }

    @Override
    protected String createTableSql() {
        return ContactPresenter.CREATE_TABLE_SQL;
    }

    public abstract ContactPresenter voicemailDao();
}
