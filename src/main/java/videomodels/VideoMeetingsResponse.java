/*
 * Parses the meetings answer into VideoMeeting objects, skipping array entries that are not JSON
 * objects.
 */
package videomodels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meetings answer: meetings (array of VideoMeeting JSON) and total.
 */
public final class VideoMeetingsResponse {
    public final ArrayList<VideoMeeting> meetings = new ArrayList<>();
    public int total;

    public static VideoMeetingsResponse fromJson(JSONObject json) {
        VideoMeetingsResponse response = new VideoMeetingsResponse();
        JSONArray array = json.optJSONArray("meetings");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject meeting = array.optJSONObject(i);
                if (meeting != null) {
                    response.meetings.add(VideoMeeting.fromJson(meeting));
                }
            }
        }
        // Without a total key the count of parsed meetings is used, so skipped entries are not
        // counted; e.g. three entries with one non-object give total 2.
        response.total = json.optInt("total", response.meetings.size());
        return response;
    }
}
