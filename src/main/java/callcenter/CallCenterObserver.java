/*
 * Serves three LiveData streams of CallCenterFragment with one Observer class, chosen by a kind
 * fixed at construction. Kind 0 receives availability, stores it in the fragment, sets the icons
 * and settles the saved statusMessage. Kind 1 turns status message tokens into labels and writes
 * them to the chip through setChipMessage. Any other kind treats the value as the queue list and
 * shows the chip only while the list has entries and the fragment is resumed. The raw Observer
 * type means each value is cast, and a value of the wrong type throws ClassCastException.
 */
package callcenter;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;

import java.util.List;

import org.linphone.LinphoneActivity;

public final class CallCenterObserver implements Observer {
    /**
     * 0 is availability, 1 is status message, and any other value is the queue list.
     */
    public final int kind;
    public final CallCenterFragment owner;

    public CallCenterObserver(CallCenterFragment callCenterFragment, int i) {
        this.kind = i;
        this.owner = callCenterFragment;
    }

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        CallCenterFragment callCenterFragment = this.owner;
        switch (kind) {
            case 0:
                // Stored first because kind 1 and changeStatusMessage read it; a null Boolean
                // throws on unboxing.
                callCenterFragment.online = ((Boolean) value).booleanValue();
                if (!callCenterFragment.online) {
                    callCenterFragment.updateStatusIcons(false);
                    String savedMessage = callCenterFragment.statusMessage;
                    // Offline cases: a saved "" takes the offline label and is cleared. A null
                    // saved message does nothing. Any other saved message is reapplied if known,
                    // or else replaced by the offline label only when the chip shows the online or
                    // single call label. Either way it is then cleared.
                    if (savedMessage == null || !savedMessage.equals("")) {
                        String previousMessage = callCenterFragment.statusMessage;
                        if (previousMessage != null) {
                            if (callCenterFragment.isKnownStatus(previousMessage)) {
                                callCenterFragment.viewModel.setStatusMessage(callCenterFragment.statusMessage);
                            } else if (((TextView) ((LinearLayout) ((LinphoneActivity) callCenterFragment.requireActivity()).findViewById(R.id.agent_chip)).findViewById(R.id.agent_text)).getText().toString().equalsIgnoreCase(callCenterFragment.getString(R.string.online_status_message_label)) || ((TextView) ((LinearLayout) ((LinphoneActivity) callCenterFragment.requireActivity()).findViewById(R.id.agent_chip)).findViewById(R.id.agent_text)).getText().toString().equalsIgnoreCase(callCenterFragment.getString(R.string.single_call_status_message_label))) {
                                callCenterFragment.viewModel.setStatusMessage(callCenterFragment.getString(R.string.offline_status_message_label));
                            }
                            callCenterFragment.statusMessage = null;
                            return;
                        }
                        return;
                    }
                    Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it is empty or null");
                    callCenterFragment.viewModel.setStatusMessage(callCenterFragment.getString(R.string.offline_status_message_label));
                    callCenterFragment.statusMessage = null;
                    return;
                }
                // While online, only a saved "" is replaced, by the online label, and cleared.
                // Null or other saved messages stay as they are.
                callCenterFragment.updateStatusIcons(true);
                String onlineMessage = callCenterFragment.statusMessage;
                if (onlineMessage != null && onlineMessage.equals("")) {
                    Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it doesn't match the online state.");
                    callCenterFragment.viewModel.setStatusMessage(callCenterFragment.getString(R.string.online_status_message_label));
                    callCenterFragment.statusMessage = null;
                    return;
                }
                return;
            case 1:
                String message = (String) value;
                Log.d("CALL_CENTER", "getUserStatusMessage: onChanged: " + message);
                // Null is ignored. "" maps to ONLINE or OFFLINE by the current online flag. Tokens
                // match case-sensitively, and any other text goes to setChipMessage, which drops
                // it unless isKnownStatus accepts it.
                if (message != null) {
                    if (message.equals("")) {
                        message = callCenterFragment.online ? "ONLINE" : "OFFLINE";
                    }
                    if (message.equals("ONLINE")) {
                        CallCenterFragment.setChipMessage(callCenterFragment, callCenterFragment.getString(R.string.online_status_message_label));
                        return;
                    }
                    if (message.equals("OFFLINE")) {
                        CallCenterFragment.setChipMessage(callCenterFragment, callCenterFragment.getString(R.string.offline_status_message_label));
                        return;
                    } else if (message.equals("SINGLE-CALL")) {
                        CallCenterFragment.setChipMessage(callCenterFragment, callCenterFragment.getString(R.string.single_call_status_message_label));
                        return;
                    } else {
                        CallCenterFragment.setChipMessage(callCenterFragment, message);
                        return;
                    }
                } else {
                    return;
                }
            default:
                // A null list is ignored; an empty list, or a paused fragment, hides the chip.
                List list = (List) value;
                if (list != null) {
                    if (list.size() <= 0 || !callCenterFragment.resumed) {
                        callCenterFragment.hideAgentStatusChip();
                        return;
                    }
                    callCenterFragment.showAgentStatusChip();
                    return;
                }
                return;
        }
    }
}
