package app.callbacks;

import android.os.Bundle;

import app.calls.CallHistoryFragment;
import app.meetings.ui.MeetingListFragment;
import app.session.UserSession;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallWatcher;

import conference.ConferenceCall;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.linphone.LinphoneActivity;

import videomodels.VideoMeeting;

/**
 * A callback whose action depends on its kind; target has the matching type:
 * 19 a CallHistoryFragment (reload the history when a call ends),
 * 21 a MeetingListFragment (a meeting row: its join text opens the join preview, the row the
 * meeting's details).
 * {@code delegate} is the object the callback stands for (the target unless set otherwise).
 */
public final class ViewHolderWrapper implements CallWatcher {
    public final int kind;
    public final Object target;
    public Object delegate;

    public ViewHolderWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.delegate = target;
    }

    @Override
    public final void onCallEnded() {
        if (kind == 19) {
            // The ended call is now in the server's call log: reload the history from the start.
            CallHistoryFragment.resetCallHistory();
        }
    }

    /**
     * The join text of the row at the given adapter position was tapped. Kind 21: opens the join
     * preview of that meeting, whose join opens the meeting's page.
     */
    public final void onItemClicked(int position) {
        VideoMeeting meeting = meetingAt(position);
        if (meeting == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("video_meeting", meeting);
        MeetingListFragment fragment = (MeetingListFragment) target;
        ((LinphoneActivity) fragment.requireActivity()).getNavigator().navigate(R.id.join_meeting_preview_fragment, args);
    }

    /**
     * The row at the given adapter position was tapped. Kind 21: opens that meeting's details.
     */
    public final void onItemOpened(int position) {
        VideoMeeting meeting = meetingAt(position);
        if (meeting == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("meeting", meeting);
        MeetingListFragment fragment = (MeetingListFragment) target;
        ((LinphoneActivity) fragment.requireActivity()).getNavigator().navigate(R.id.video_meeting_details_fragment, args);
    }

    /**
     * Kind 21: the meeting of a row, as the meeting screens read it. The list holds the meetings
     * the user hosts, so the user is their owner; the start is read in the meeting's time zone.
     */
    private VideoMeeting meetingAt(int position) {
        if (kind != 21) {
            return null;
        }
        MeetingListFragment fragment = (MeetingListFragment) target;
        if (fragment.getContext() == null || position < 0 || position >= fragment.adapter.getCurrentList().size()) {
            return null;
        }
        ConferenceCall call = (ConferenceCall) fragment.adapter.getCurrentList().get(position);
        JsonObject json = new Gson().toJsonTree(call).getAsJsonObject();
        VideoMeeting meeting = new VideoMeeting();
        meeting.meetingId = String.valueOf(call.getConferenceId());
        meeting.name = text(json, "subject");
        meeting.type = "meeting";
        meeting.description = text(json, "agenda");
        meeting.duration = json.has("duration") ? json.get("duration").getAsInt() : 0;
        try {
            meeting.start = LocalDateTime.parse(call.getMeetingScheduleStartDatetime(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))
                    .atZone(ZoneId.of(text(json, "time-zone"))).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            meeting.start = 0L;
        }
        meeting.url = call.getRoomUrl() == null ? "" : call.getRoomUrl();
        meeting.domain = call.getServiceDomain() != null ? call.getServiceDomain() : fragment.iotumDomain;
        meeting.owners.add(UserSession.getUser());
        meeting.json = json.toString();
        return meeting;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
