/*
 * Declares the Room database with VideoMeeting as its only entity and exposes its DAO; table() and
 * createTableSql() supply the table name and the create statement, which keys rows by meetingId.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import androidx.room.Database;

import com.lanralin.snapmobileandroid.data.OneTableDatabase;

import app.video.VideoMeetingDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import videomodels.VideoMeeting;

/**
 * Room database "video_database" holding video_meeting_table. VideoMeetingsRepository builds the
 * single instance; writes go through writeExecutor.
 */
@Database(entities = {VideoMeeting.class}, version = 1, exportSchema = false)
public abstract class VideoDatabase extends OneTableDatabase {
    // Volatile, so every thread that reads the field sees a fully built instance.
    public static volatile VideoDatabase instance;
    // Four threads shared by all database writes, so at most four writes run at once.
    public static final ExecutorService writeExecutor = Executors.newFixedThreadPool(4);

    @Override
    protected String table() {
        return "video_meeting_table";
    }

    @Override
    protected String createTableSql() {
        return VideoDatabase_Impl.CREATE_TABLE;
    }

    public abstract VideoMeetingDao videoMeetingDao();
}
