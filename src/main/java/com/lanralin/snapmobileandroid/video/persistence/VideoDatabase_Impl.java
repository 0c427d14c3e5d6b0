package com.lanralin.snapmobileandroid.video.persistence;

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
