package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import app.dao.ContactPresenter;

/**
 * Room database "voicemail_database" holding voicemail_table, the voicemails of the three folders
 * as last read from the server. Built once by VoicemailViewModel; the implementation Room loads
 * is VoicemailDatabase_Impl.
 */
public abstract class VoicemailDatabase extends RoomDatabase {
    public static volatile VoicemailDatabase instance;

    public abstract ContactPresenter voicemailDao();
}
