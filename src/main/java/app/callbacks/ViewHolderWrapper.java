package app.callbacks;

import android.content.Context;

import app.calls.CallHistoryFragment;
import app.conference.ConferenceHelper;
import app.meetings.ui.MeetingListFragment;

import com.lanralin.snapmobileandroid.objects.CallWatcher;

import conference.ConferenceCall;
import conference.UserProfile;

/**
 * A callback whose action depends on its kind; target has the matching type:
 * 19 a CallHistoryFragment (reload the history when a call ends),
 * 21 a MeetingListFragment (a tapped meeting row joins that meeting).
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
     * A row at the given adapter position was tapped. Kind 21: opens the meeting's room in the
     * conference page, with the domain the meeting list gave and the user's host id and key.
     */
    public final void onItemClicked(int position) {
        if (kind != 21) {
            return;
        }
        MeetingListFragment fragment = (MeetingListFragment) target;
        Context context = fragment.getContext();
        if (context == null || position < 0 || position >= fragment.adapter.getCurrentList().size()) {
            return;
        }
        ConferenceCall call = (ConferenceCall) fragment.adapter.getCurrentList().get(position);
        String roomUrl = call.getRoomUrl() == null ? "" : call.getRoomUrl();
        String meetingId = roomUrl.substring(roomUrl.lastIndexOf('/') + 1);
        UserProfile profile = fragment.profile;
        String hostId = profile == null ? "" : String.valueOf(profile.getHostId());
        String publicKey = profile == null ? "" : profile.getLoginTokenPublicKey();
        ConferenceHelper.openConferenceInBrowser(context, 1, meetingId, fragment.iotumDomain, hostId, publicKey);
    }
}
