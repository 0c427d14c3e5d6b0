package meetings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-wide state shared between a conversation screen and the meeting screens: the state of
 * the conference the conversation's media may be shared to.
 */
public final class ConversationViewModel extends ViewModel {
    public final MutableLiveData<Object> conferenceState = new MutableLiveData<>();
}
