/*
 * Room update adapter for VideoMeeting rows. It rewrites every column of the row whose meetingId
 * matches, and UPDATE OR ABORT stops the statement on a constraint conflict.
 */
package app.video;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import videomodels.VideoMeeting;

/**
 * Updates the stored row of a meeting, matched by its id.
 */
public final class MeetingUpdateAdapter extends EntityDeletionOrUpdateAdapter<VideoMeeting> {
    public MeetingUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "UPDATE OR ABORT `video_meeting_table` SET `meetingId` = ?,`start` = ?,`json` = ? WHERE `meetingId` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, VideoMeeting meeting) {
        statement.bindString(1, meeting.meetingId);
        statement.bindLong(2, meeting.start);
        statement.bindString(3, meeting.json);
        // The fourth placeholder is the WHERE key and equals the first, so a row's id never
        // changes: meeting "a1" only rewrites the row whose meetingId is "a1".
        statement.bindString(4, meeting.meetingId);
    }
}
