package queries;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.video.VideoMeetingDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import videomodels.VideoMeeting;

/**
 * Runs a query of the video meeting DAO and maps its rows (what Room generates for a query
 * method). Kind 9 reads whole meetings from their stored JSON, ordered as the query returns them.
 */
public final class LiveDataQuery implements java.util.concurrent.Callable<List<VideoMeeting>> {
    public final VideoMeetingDao dao;
    public final int kind;
    public final RoomSQLiteQuery query;

    public LiveDataQuery(VideoMeetingDao dao, int kind, RoomSQLiteQuery query) {
        this.dao = dao;
        this.kind = kind;
        this.query = query;
    }

    @Override
    public final List<VideoMeeting> call() {
        ArrayList<VideoMeeting> meetings = new ArrayList<>();
        Cursor cursor = ((RoomDatabase) dao.database).query(query);
        try {
            int jsonColumn = cursor.getColumnIndex("json");
            while (cursor.moveToNext()) {
                try {
                    meetings.add(VideoMeeting.fromJson(new JSONObject(cursor.getString(jsonColumn))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return meetings;
    }
}
