/*
 * Drives the outgoing-call screen from the Linphone core's call-state events. onCreate registers a
 * core listener, picks an outgoing call, shows the callee and applies that call's present state
 * once. After that, each state change goes through onOutgoingStateChanged, which updates the
 * status text, hands over to CallActivity once the call connects, or closes on error or end. The
 * listener stays registered until onDestroy removes it, and the static instance points at the live
 * screen until then.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import app.dialogs.BaseActivity;
import app.listeners.LinphoneManager;
import app.session.Contact;
import logging.Logger2;

/**
 * The outgoing-call screen (opened by CoreStateListener on OutgoingInit): shows who is called and
 * whether it rings, hangs up on request, and gives way to the in-call screen once the callee
 * answers (or closes when the call ends).
 */
public class CallOutgoingActivity extends BaseActivity {
    public static final String TAG = "CallOutgoingActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so an
     * older screen's teardown does not wipe a newer one.
     */
    public static CallOutgoingActivity instance;

    public TextView nameView;
    public TextView numberView;
    public TextView statusView;
    public Call outgoingCall;

    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Once outgoingCall is known, events for other calls are dropped; while it is still
            // null, events for any call pass through.
            if (outgoingCall != null && call != outgoingCall) {
                return;
            }
            onOutgoingStateChanged(call, state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_outgoing);
        instance = this;
        nameView = findViewById(R.id.outgoing_contact_name);
        numberView = findViewById(R.id.outgoing_contact_number);
        statusView = findViewById(R.id.outgoing_call_status);
        findViewById(R.id.outgoing_hangup).setOnClickListener(v -> hangUp());

        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.addListener(coreListener);
            outgoingCall = findOutgoingCall(core);
        }
        if (outgoingCall == null) {
            // Answered before this screen came up: the in-call screen takes over at once.
            Call current = core != null ? core.getCurrentCall() : null;
            if (current != null) {
                onOutgoingStateChanged(current, current.getState());
            }
            // Reached whenever no outgoing call was found, after any hand-over above, so the
            // screen always closes on this path.
            Logger2.log(TAG, "No outgoing call");
            finish();
            return;
        }
        // Applying the present state once covers a call that reached ringing before the listener
        // was added.
        showCallee(outgoingCall.getRemoteAddress());
        onOutgoingStateChanged(outgoingCall, outgoingCall.getState());
    }

    /** The call being set up (outgoing states), else null. */
    public static Call findOutgoingCall(Core core) {
        // Returns the first call in the core's order whose state is one of the four Outgoing
        // states, so a ringing call counts but a connected or paused one does not.
        for (Call call : core.getCalls()) {
            Call.State state = call.getState();
            if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress
                    || state == Call.State.OutgoingRinging || state == Call.State.OutgoingEarlyMedia) {
                return call;
            }
        }
        return null;
    }

    public final void showCallee(Address address) {
        // The label prefers the stored contact's name, then the address's display name, and falls
        // back to the formatted number when the chosen name is null or empty.
        String number = Contact.numberFromAddress(address.asStringUriOnly());
        Contact contact = ContactLookup.findContact(number);
        String name = contact != null ? contact.getDisplayName(this) : address.getDisplayName();
        nameView.setText(name != null && !name.isEmpty() ? name : DisplayNameFormatter.format(number));
        numberView.setText(DisplayNameFormatter.format(number));
    }

    public final void onOutgoingStateChanged(Call call, Call.State state) {
        switch (state) {
            case OutgoingInit:
            case OutgoingProgress:
                statusView.setText(R.string.call_dialing);
                break;
            case OutgoingRinging:
            case OutgoingEarlyMedia:
                statusView.setText(R.string.call_ringing);
                break;
            case Connected:
            case StreamsRunning: {
                // An open call screen (e.g. of a call held for a transfer) is brought back.
                Intent intent = new Intent(this, CallActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, a CallActivity already in the task is brought to
                // the top and reused instead of a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case Error:
            case End:
            case Released:
                // Error, End and Released each set the ended status and close the screen.
                statusView.setText(R.string.call_ended);
                finish();
                break;
            // Any other state, such as Paused, leaves the screen unchanged.
            default:
                break;
        }
    }

    public final void hangUp() {
        // terminate asks the core to end the call; the screen closes even when no call is known.
        if (outgoingCall != null) {
            outgoingCall.terminate();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen does not end the call; hang up does.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops state events from reaching a destroyed screen.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
