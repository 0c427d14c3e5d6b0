package app.video;

import androidx.lifecycle.MutableLiveData;

/**
 * The meeting details a details screen observes: meetingData carries each VideoMeeting read by
 * VideoMeetingsRepository.loadMeeting.
 */
public final class MeetingDataSource {
    public final MutableLiveData meetingData;

    public MeetingDataSource(MutableLiveData meetingData) {
        this.meetingData = meetingData;
    }
}
