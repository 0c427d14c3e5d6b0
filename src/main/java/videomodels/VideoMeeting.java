package videomodels;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scheduled video meeting, stored in video_meeting_table. Times are epoch milliseconds;
 * duration is in minutes; meetingNumber is -1 when the meeting has none.
 * JSON keys: meeting_id (or id), meeting_number, name, type, description, start, updated_start
 * (epoch seconds or milliseconds), duration, recurrence, owners (array or comma list of users),
 * attendees (array, or that array as a string), url, domain.
 */
@Entity(tableName = "video_meeting_table")
public final class VideoMeeting implements Serializable {
    @PrimaryKey
    @NonNull
    public String meetingId = "";
    public int meetingNumber = -1;
    public String name = "";
    public String type = "";
    public String description = "";
    public long start;
    public long updatedStart;
    public int duration;
    public String recurrence = "";
    public List<String> owners = new ArrayList<>();
    public ArrayList<MeetingParticipant> participants = new ArrayList<>();
    public String url = "";
    public String domain = "";
    /**
     * The JSON the meeting was read from; the database keeps this text.
     */
    public String json = "{}";

    public static VideoMeeting fromJson(JSONObject json) {
        VideoMeeting meeting = new VideoMeeting();
        meeting.json = json.toString();
        meeting.meetingId = json.optString("meeting_id", json.optString("id", ""));
        meeting.meetingNumber = json.optInt("meeting_number", -1);
        meeting.name = json.optString("name", "");
        meeting.type = json.optString("type", "");
        meeting.description = json.optString("description", "");
        meeting.start = toMillis(json.optLong("start", 0L));
        meeting.updatedStart = toMillis(json.optLong("updated_start", 0L));
        meeting.duration = json.optInt("duration", 0);
        meeting.recurrence = json.optString("recurrence", "");
        meeting.url = json.optString("url", "");
        meeting.domain = json.optString("domain", "");
        Object owners = json.opt("owners");
        if (owners instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) owners).length(); i++) {
                meeting.owners.add(((JSONArray) owners).optString(i));
            }
        } else if (owners instanceof String && !((String) owners).isEmpty()) {
            for (String owner : ((String) owners).split(",")) {
                meeting.owners.add(owner.trim());
            }
        }
        try {
            Object attendees = json.opt("attendees");
            JSONArray array = attendees instanceof JSONArray ? (JSONArray) attendees
                    : attendees instanceof String && !((String) attendees).isEmpty() ? new JSONArray((String) attendees) : null;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    meeting.participants.add(MeetingParticipant.fromJson(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meeting;
    }

    /**
     * Values below 10^11 are taken as seconds.
     */
    private static long toMillis(long value) {
        return value > 0 && value < 100000000000L ? value * 1000L : value;
    }

    /**
     * A meeting recurs when its recurrence is set to anything but none.
     */
    public static boolean isRecurring(VideoMeeting meeting) {
        return meeting.recurrence != null && !meeting.recurrence.isEmpty() && !meeting.recurrence.equalsIgnoreCase("none");
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * The rescheduled start when there is one, else the start.
     */
    public final long getStartTime() {
        return updatedStart != 0 ? updatedStart : start;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoMeeting)) {
            return false;
        }
        VideoMeeting other = (VideoMeeting) o;
        return Objects.equals(meetingId, other.meetingId) && start == other.start;
    }

    @Override
    public int hashCode() {
        return Objects.hash(meetingId, start);
    }
}
