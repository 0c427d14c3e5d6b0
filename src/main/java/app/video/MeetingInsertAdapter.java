/*
 * Room insertion adapter for VideoMeeting rows. Its statement replaces any existing row that
 * conflicts on a unique key, and bind fills the three placeholders in column order.
 */
package app.video;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import videomodels.VideoMeeting;

/**
 * Inserts (or replaces) a meeting row: id, start and the meeting's JSON.
 */
public final class MeetingInsertAdapter extends EntityInsertionAdapter<VideoMeeting> {
    public MeetingInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "INSERT OR REPLACE INTO `video_meeting_table` (`meetingId`,`start`,`json`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, VideoMeeting meeting) {
        // bindString does not accept null, so meetingId and json must be set before a meeting is
        // inserted.
        statement.bindString(1, meeting.meetingId);
        statement.bindLong(2, meeting.start);
        statement.bindString(3, meeting.json);
    }
}
