package videomodels;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One attendee of a video meeting: name, role tag (host, moderator, ...), detail line (e-mail or
 * number) and avatar.
 */
public final class MeetingParticipant implements Serializable {
    public String displayName = "";
    public String tag = "";
    public String detail = "";
    public String avatarUrl = "";
    public boolean isActiveSpeaker = false;

    /**
     * Reads name (or display_name), role (or tag), email (or user), avatar (or avatar_url). Absent
     * keys stay empty.
     */
    public static MeetingParticipant fromJson(JSONObject json) {
        MeetingParticipant participant = new MeetingParticipant();
        participant.displayName = json.optString("name", json.optString("display_name", ""));
        participant.tag = json.optString("role", json.optString("tag", ""));
        participant.detail = json.optString("email", json.optString("user", ""));
        participant.avatarUrl = json.optString("avatar", json.optString("avatar_url", ""));
        return participant;
    }

    /**
     * The participant as the JSON object fromJson reads.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", displayName);
            json.put("role", tag);
            json.put("email", detail);
            json.put("avatar", avatarUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
