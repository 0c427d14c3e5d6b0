package callcenter;

import android.view.View;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.linphone.call.CallIncomingActivity;

import videomodels.MeetingParticipant;
import videomodels.VideoMeeting;

/**
 * One LiveData observer for several screens. The target's type picks the screen and the kind picks
 * the stream, so kinds only need to be unique per target type. Callers build it as (kind, target)
 * or (target, kind).
 * <ul>
 * <li>CallIncomingActivity 9: the call-center queue list, kept to name the queue of a queue call.</li>
 * <li>VideoMeetingDetailsFragment 0: meeting information (participants are redrawn);
 * 1: "true" after the meeting was updated, which reloads it.</li>
 * <li>VoicemailFragment 5, ChatAndSMSDetailsFragment 0-2, CallHistoryDetailsFragment 0-2,
 * ContactDetailsFragment 0-1, DialerBottomSheetFragment 0-1: handled by their own branches.</li>
 * </ul>
 */
public final class CallStateObserver implements Observer {
    public final int kind;
    public final Object target;

    public CallStateObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CallStateObserver(Object target, int kind) {
        this(kind, target);
    }

    @Override
    public final void onChanged(Object value) {
        if (target instanceof CallIncomingActivity) {
            onIncomingCallChanged((CallIncomingActivity) target, value);
        } else if (target instanceof VideoMeetingDetailsFragment) {
            onMeetingChanged((VideoMeetingDetailsFragment) target, value);
        } else if (target instanceof ChatAndSMSDetailsFragment) {
            onConversationChanged((ChatAndSMSDetailsFragment) target, value);
        } else if (target instanceof CallHistoryDetailsFragment) {
            onCallDetailsChanged((CallHistoryDetailsFragment) target, value);
        } else if (target instanceof app.calls.VoicemailFragment) {
            // 5: the stored voicemails, split by folder into the three lists.
            app.adapters.VoicemailAdapter.showFolders((app.calls.VoicemailFragment) target, (List) value);
        } else if (target instanceof ContactDetailsFragment) {
            // 0 availability and 1 presence maps: the toolbar is redrawn for the contact.
            if (value != null && ((ContactDetailsFragment) target).isAdded()) {
                ((ContactDetailsFragment) target).refreshActionBar();
            }
        } else if (target instanceof DialerBottomSheetFragment) {
            // 0 availability and 1 presence maps: the contact rows are redrawn (availability dot).
            if (value != null && ((DialerBottomSheetFragment) target).contactsAdapter != null) {
                ((DialerBottomSheetFragment) target).contactsAdapter.notifyChanged();
            }
        } else {
            Logger2.debug("CallStateObserver", "No handler for kind " + kind + " on " + target.getClass().getSimpleName());
        }
    }

    /**
     * Conversation screen (as the chat bubble's ChatObserver): 0 the device media list of the media
     * panel; 1 and 2 maps keyed by user (availability, presence) that redraw the messages when one
     * of the conversation's participants is among the keys.
     */
    private void onConversationChanged(ChatAndSMSDetailsFragment fragment, Object value) {
        if (kind == 0) {
            if (fragment.mediaAdapter != null && value != null) {
                fragment.mediaAdapter.setItems(new ArrayList<>((List) value));
            }
        } else if (value instanceof Map && fragment.messageAdapter != null
                && ChatAndSMSDetailsFragment.containsParticipant(fragment, ((Map<String, ?>) value).keySet())) {
            fragment.messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Call-history details: 0 availability and 1 presence maps redraw the caller's badges when the
     * record has a contact; 2 is the reply of a conference request (ConferenceCall JSON).
     */
    private void onCallDetailsChanged(CallHistoryDetailsFragment fragment, Object value) {
        if (value == null || !fragment.isAdded() || fragment.rootView == null) {
            return;
        }
        if (kind == 2) {
            if (value instanceof String) {
                fragment.onResponse((String) value, 2);
            }
        } else if (CallHistoryDetailsFragment.callRecord != null && CallHistoryDetailsFragment.callRecord.contact != null) {
            fragment.updateBadges(CallHistoryDetailsFragment.callRecord.contact);
        }
    }

    private void onIncomingCallChanged(CallIncomingActivity activity, Object value) {
        if (kind == 9) {
            // A null list keeps the queues already known.
            if (value != null) {
                activity.queueEntries = new ArrayList<>((List) value);
            }
        }
    }

    private void onMeetingChanged(VideoMeetingDetailsFragment fragment, Object value) {
        switch (kind) {
            case 0:
                if (!(value instanceof VideoMeeting) || fragment.participants == null) {
                    return;
                }
                VideoMeeting meeting = (VideoMeeting) value;
                // Only the information of the meeting on screen is applied.
                if (fragment.meeting != null && !fragment.meeting.meetingId.equals(meeting.meetingId)) {
                    return;
                }
                fragment.participants.removeAllViews();
                if (meeting.participants != null) {
                    for (MeetingParticipant participant : meeting.participants) {
                        fragment.addParticipantView(participant);
                    }
                }
                fragment.participants.setVisibility(fragment.participants.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                return;
            default:
                if ("true".equals(value) && fragment.meeting != null) {
                    fragment.viewModel.repository.loadMeeting(fragment.meeting);
                }
                return;
        }
    }
}
