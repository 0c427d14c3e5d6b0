package com.lanralin.snapmobileandroid.video.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.video.MeetingInsertAdapter;
import app.video.MeetingUpdateAdapter;
import app.video.VideoMeetingDao;

/**
 * What Room's compiler would generate for VideoDatabase (Room finds this class by name). The table
 * keeps each meeting's id, start and the JSON it was read from.
 */
public final class VideoDatabase_Impl extends VideoDatabase {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `video_meeting_table` (`meetingId` TEXT NOT NULL, `start` INTEGER NOT NULL, `json` TEXT, PRIMARY KEY(`meetingId`))";

    private volatile VideoMeetingDao videoMeetingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `video_meeting_table`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        RoomOpenHelper callback = new RoomOpenHelper(configuration, delegate, "video_meeting_table_v1", "video_meeting_table_v1");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "video_meeting_table");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `video_meeting_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public VideoMeetingDao videoMeetingDao() {
        if (videoMeetingDao == null) {
            synchronized (this) {
                if (videoMeetingDao == null) {
                    VideoMeetingDao dao = new VideoMeetingDao();
                    dao.database = this;
                    dao.state = new MeetingInsertAdapter(this);
                    dao.delegate = new MeetingUpdateAdapter(this);
                    videoMeetingDao = dao;
                }
            }
        }
        return videoMeetingDao;
    }
}
