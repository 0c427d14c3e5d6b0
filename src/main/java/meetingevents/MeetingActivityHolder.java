package meetingevents;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

/** Carries the meeting screen to the meeting socket's event handlers (TaskRunnable kinds 19, 20). */
public final class MeetingActivityHolder {
    public final MeetingActivity activity;

    public MeetingActivityHolder(MeetingActivity activity) {
        this.activity = activity;
    }
}
