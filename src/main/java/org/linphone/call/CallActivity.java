/*
 * Drives the in-call screen over the shared SIP core from LinphoneManager. A core listener, added
 * in onCreate and removed in onDestroy, redraws through updateCallViews on each call state change
 * and closes the screen once no call is left, unless an answer is pending. An Answer press can
 * come before the call itself: answerRingingCall then stores the number and call id, the listener
 * retries on the next IncomingReceived, and a sixty-second timeout on a main-thread handler gives
 * up. Static fields publish the screen's state to other screens, and transferHeldCall links an
 * assisted transfer's held call to the later "complete" button. The move-call reply is read from
 * pendingRequest by showMoveCallDevices, which also dismisses the progress dialog k1.
 */
package org.linphone.call;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.DeviceSelectionListener;
import com.lanralin.snapmobileandroid.objects.TelephonyConnectionManager;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.services.AppConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import java.util.ArrayList;
import java.util.Set;

import app.calls.binding.DeviceRowBinding;
import app.calls.binding.DeviceRowBindingImpl;
import app.chat.ChatBackgroundTask;
import app.contacts.ContactUtils;
import app.dialogs.BaseActivity;
import app.dialogs.DialogItemClickListener;
import app.dispatch.EventTask;
import app.listeners.LinphoneManager;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.settings.MicGainSeekListener;
import binding.BindingUtil;
import logging.Logger2;

/**
 * The in-call screen: who is on the line, the call timer, mute, speaker, hold/resume, hang up,
 * transfer (assisted or blind) and add call through a number list, Bluetooth audio devices, mic
 * gain, call recording and "move my call" to another of the user's devices. Started with
 * action=answer (from the incoming-call notification) it first answers the ringing call.
 */
public class CallActivity extends BaseActivity implements DeviceSelectionListener {
    public static final String TAG = "CallActivity";

    /** The running in-call screen, or null. */
    public static CallActivity p1;
    /**
     * Set to this screen in onCreate and cleared in onDestroy only while p1 still points to this
     * instance, so a newer screen's reference survives an older one's teardown.
     */
    public static Context activityContext;
    /** Set while the user left the call screen for the main screen during a call. */
    public static boolean r1;
    /** A call is up (this screen was opened for it and it has not ended). */
    public static boolean callActive;
    /**
     * Set in onCreate and cleared by any instance's onDestroy, unlike p1, which is cleared only by
     * its own instance.
     */
    public static boolean isRunning;
    /** The number list dialog picks a transfer target (true) or a new call (false). */
    public static boolean isTransferring;
    /** Call recording is on. */
    public static boolean v1;
    /** The call screen is in front (read as a field by some screens, as isShowing() by others). */
    public static boolean isShowing;
    /**
     * The call held by an assisted transfer until "complete" joins it to the call placed to the
     * target (kept here, since the target's call may open another call screen).
     */
    public static Call transferHeldCall;

    /**
     * Opened in onCreate on the app's named preference file; only the mic_gain_db float is read
     * from it here.
     */
    public SharedPreferences prefs;
    /** Progress dialog of a recording or device request. */
    public Dialog k1;
    public Dialog progressDialog;
    /** The last reply of the device read / move request. */
    public Object pendingRequest;
    /**
     * Both are set to this screen in onCreate, alongside activityContext.
     */
    public Context callContext;
    public Context context;

    /**
     * Filled once in onCreate by findViewById; updateCallViews rewrites their text and selected
     * state on every refresh.
     */
    public TextView nameView;
    public TextView numberView;
    public TextView statusView;
    public TextView presenceView;
    public Chronometer timerView;
    public ImageView muteButton;
    public ImageView speakerButton;
    public ImageView holdButton;
    public ImageView bluetoothButton;
    public ImageView recordButton;
    public LinearLayout deviceList;
    public SeekBar micGainBar;
    public TextView micGainText;
    /**
     * Kept so onDestroy can dismiss the number list if the screen goes away while it is still
     * open.
     */
    public Dialog numberDialog;
    /**
     * Answer was pressed on the notification before the call's INVITE came (the push comes
     * first): the call of this id (or number) is answered when it rings in.
     */
    public boolean answerPending;
    /**
     * Match keys for the deferred answer: pendingCallId decides when non-empty, otherwise
     * pendingNumber is compared, just as in answerRingingCall.
     */
    public String pendingNumber;
    public String pendingCallId;
    /**
     * Bound to the main looper, so the core listener hands answerRingingCall back to the UI thread
     * and the answer timeout runs there too; onDestroy clears every message on it.
     */
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Runs sixty seconds after a deferred answer that never matched; it drops the pending flag but
     * closes the screen only when the core has no call at all, so an unrelated call keeps the
     * screen open.
     */
    private final Runnable answerTimeout = () -> {
        answerPending = false;
        Core core = LinphoneManager.getCore();
        if (core == null || core.getCallsNb() == 0) {
            callActive = false;
            finish();
        }
    };

    /**
     * The order of checks matters: the transfer link is dropped first, then a pending answer takes
     * over, then the empty-core close, and only otherwise a redraw.
     */
    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            Logger2.log(TAG, "onCallStateChanged " + state);
            // The held leg of an assisted transfer ended on its own, so the complete button must
            // stop offering it.
            if (call == transferHeldCall && (state == Call.State.End || state == Call.State.Error || state == Call.State.Released)) {
                transferHeldCall = null;
            }
            // The awaited INVITE has come in; the answer is posted to the handler instead of
            // running inside the core callback, and nothing else runs for this event.
            if (answerPending && state == Call.State.IncomingReceived) {
                handler.post(() -> answerRingingCall(pendingNumber, pendingCallId));
                return;
            }
            // While an answer is pending the screen stays open even though the core has no call
            // yet.
            if (core.getCallsNb() == 0 && !answerPending) {
                callActive = false;
                finish();
                return;
            }
            updateCallViews();
        }
    };

    public static boolean isShowing() {
        return isShowing;
    }

    public static boolean isInstanciated() {
        return p1 != null;
    }

    /**
     * Same test as isInstanciated.
     */
    public static boolean N() {
        return p1 != null;
    }

    /** True for a light colour (dark text reads on it). */
    public static boolean isLightColor(int color) {
        // Relative luminance above one half counts as light: white gives 1.0 and black 0.0, so a
        // mid grey such as 0x808080, at about 0.22, counts as dark.
        return ColorUtils.calculateLuminance(color) > 0.5d;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // The static handles are set first, so other screens see the call screen as existing and
        // the call as active from creation.
        p1 = this;
        activityContext = this;
        callContext = this;
        context = this;
        isRunning = true;
        callActive = true;
        prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);

        nameView = findViewById(R.id.call_contact_name);
        numberView = findViewById(R.id.call_contact_number);
        statusView = findViewById(R.id.call_status);
        presenceView = findViewById(R.id.call_contact_presence);
        timerView = findViewById(R.id.call_timer);
        muteButton = findViewById(R.id.call_mute);
        speakerButton = findViewById(R.id.call_speaker);
        holdButton = findViewById(R.id.call_hold);
        bluetoothButton = findViewById(R.id.call_bluetooth);
        recordButton = findViewById(R.id.call_record);
        deviceList = findViewById(R.id.bluetooth_device_list);
        micGainBar = findViewById(R.id.call_mic_gain);
        micGainText = findViewById(R.id.call_mic_gain_value);

        // Each button only forwards to a method below; transfer and add call open the same number
        // list and differ only by its transfer flag.
        muteButton.setOnClickListener(v -> toggleMute());
        speakerButton.setOnClickListener(v -> toggleSpeaker());
        holdButton.setOnClickListener(v -> toggleHold());
        findViewById(R.id.call_hangup).setOnClickListener(v -> hangUp());
        findViewById(R.id.call_transfer).setOnClickListener(v -> showNumberDialog(true));
        findViewById(R.id.call_add).setOnClickListener(v -> showNumberDialog(false));
        bluetoothButton.setOnClickListener(v -> toggleDeviceList());
        recordButton.setOnClickListener(v -> toggleRecording());
        findViewById(R.id.call_move).setOnClickListener(v -> requestMoveCallDevices());
        findViewById(R.id.call_back_to_app).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.call_transfer_complete).setOnClickListener(v -> completeTransfer());

        // The stored gain is a float but the bar holds whole numbers, so 3.7 dB puts the bar at 3
        // while the label reads 3.7 dB.
        float gain = prefs.getFloat("mic_gain_db", 0f);
        micGainBar.setProgress((int) gain);
        micGainText.setText(gain + " " + getString(R.string.db));
        micGainBar.setOnSeekBarChangeListener(new MicGainSeekListener(this, micGainText, 1));
        // The indicator follows the static recording flag, so it stays correct when the screen is
        // reopened mid-call.
        findViewById(R.id.call_record_indicator).setVisibility(v1 ? View.VISIBLE : View.INVISIBLE);

        // The listener is added before the intent is handled, so a call that rings in right after
        // a deferred answer is still caught.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.addListener(coreListener);
        }
        // The launching intent may carry action=answer; later intents take the same path through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest launch for later reads.
        setIntent(intent);
        handleIntent(intent);
    }

    /** action=answer (notification's Answer button): answer the ringing call first. */
    public final void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // Only the answer action is acted on; any other intent just refreshes the views.
        if (extras != null && "answer".equals(extras.getString("action"))) {
            answerRingingCall(extras.getString("number"), extras.getString("callId"));
        }
        updateCallViews();
    }

    /**
     * Answers the ringing call of the callId (or number): other ringing calls stay, connected calls
     * are put on hold. The incoming-call notification is withdrawn.
     */
    public final void answerRingingCall(String number, String callId) {
        Core core = LinphoneManager.getCore();
        // The notification is cancelled by an id derived from the call id, and before the core
        // check, so it goes away even when there is no core.
        if (callId != null && !callId.isEmpty()) {
            NotificationManagerCompat.from(this).cancel(ContactUtils.notificationId(callId));
        }
        if (core == null) {
            return;
        }
        Call ringing = null;
        // Only calls in IncomingReceived or IncomingEarlyMedia are candidates, and the first that
        // matches wins.
        for (Call call : core.getCalls()) {
            boolean isRinging = call.getState() == Call.State.IncomingReceived
                    || call.getState() == Call.State.IncomingEarlyMedia;
            if (!isRinging) {
                continue;
            }
            String id = call.getCallLog().getCallId();
            String from = Contact.numberFromAddress(call.getRemoteAddress().asStringUriOnly());
            // A non-empty callId must match exactly; without one, a null number takes the first
            // ringing call and any other number must match the caller by sameNumber. With no
            // callId, a null number and two ringing calls, the first in the core's list is
            // answered.
            if (callId != null && !callId.isEmpty() ? callId.equals(id)
                    : number == null || TelephonyConnectionManager.sameNumber(number, from)) {
                ringing = call;
                break;
            }
        }
        if (ringing == null) {
            // The INVITE is still on its way: answer it when it comes (up to a minute).
            Logger2.log(TAG, "answer: no ringing call yet for " + number + " / " + callId);
            // A second press while already waiting neither replaces the keys nor schedules another
            // timeout, so the first request's sixty-second limit stands.
            if (!answerPending) {
                answerPending = true;
                pendingNumber = number;
                pendingCallId = callId;
                handler.postDelayed(answerTimeout, 60000L);
            }
            return;
        }
        // Matched: the wait ends and its timeout is cancelled before the call is taken.
        answerPending = false;
        handler.removeCallbacks(answerTimeout);
        // Connected or streaming calls other than the answered one are paused, while other ringing
        // calls keep ringing.
        for (Call call : core.getCalls()) {
            if (call != ringing && (call.getState() == Call.State.Connected || call.getState() == Call.State.StreamsRunning)) {
                call.pause();
            }
        }
        // The telephony connection, found by call id or number, is marked active before the SIP
        // accept.
        AppConnection connection = TelephonyConnectionManager.findCall(ringing.getCallLog().getCallId(), number);
        if (connection != null) {
            connection.setActive();
        }
        ringing.accept();
    }

    /** The call shown: the current call, else the first one. */
    public final Call getShownCall() {
        Core core = LinphoneManager.getCore();
        if (core == null || core.getCallsNb() == 0) {
            return null;
        }
        // While every call is held the core may have no current call, so the first call in the
        // list is shown instead.
        Call current = core.getCurrentCall();
        return current != null ? current : core.getCalls()[0];
    }

    public final void updateCallViews() {
        Call call = getShownCall();
        Core core = LinphoneManager.getCore();
        // No call: the status shows connecting while an answer is pending, otherwise ended, and
        // the timer stops.
        if (call == null || core == null) {
            statusView.setText(answerPending ? R.string.call_connecting : R.string.call_ended);
            timerView.stop();
            return;
        }
        Address remote = call.getRemoteAddress();
        String number = Contact.numberFromAddress(remote.asStringUriOnly());
        Contact contact = ContactLookup.findContact(number);
        // A local contact's name wins over the SIP display name; a null or empty name falls back
        // to the formatted number.
        String name = contact != null ? contact.getDisplayName(this) : remote.getDisplayName();
        nameView.setText(name != null && !name.isEmpty() ? name : DisplayNameFormatter.format(number));
        numberView.setText(DisplayNameFormatter.format(number));

        Call.State state = call.getState();
        // Pausing reads as on hold and Resuming as in progress; any other state, including the
        // early ones, reads as connecting.
        if (state == Call.State.Paused || state == Call.State.Pausing) {
            statusView.setText(R.string.call_on_hold);
        } else if (state == Call.State.PausedByRemote) {
            statusView.setText(R.string.call_held_by_remote);
        } else if (state == Call.State.Connected || state == Call.State.StreamsRunning || state == Call.State.Resuming) {
            statusView.setText(R.string.call_in_progress);
        } else {
            statusView.setText(R.string.call_connecting);
        }
        // The timer runs only in established or held states; its base is moved back by the call's
        // duration in seconds, so a duration of 75 makes the chronometer show 01:15 and keep
        // counting. Recomputing it on every refresh keeps it in line with the core.
        if (call.getDuration() >= 0 && (state == Call.State.Connected || state == Call.State.StreamsRunning
                || state == Call.State.Paused || state == Call.State.PausedByRemote)) {
            timerView.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000L);
            timerView.start();
        }
        // Selected means muted, the opposite of the mic being enabled.
        muteButton.setSelected(!core.isMicEnabled());
        muteButton.setImageResource(core.isMicEnabled() ? R.drawable.call_mic_on : R.drawable.call_mic_off);
        speakerButton.setSelected(core.isSpeakerEnabled());
        holdButton.setSelected(state == Call.State.Paused || state == Call.State.Pausing);
        // The complete-transfer button shows only while an assisted transfer is holding a call.
        findViewById(R.id.call_record_indicator).setVisibility(v1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.call_transfer_complete).setVisibility(transferHeldCall != null ? View.VISIBLE : View.GONE);
    }

    public final void toggleMute() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            // Mute is set on the core, not per call.
            core.setMicEnabled(!core.isMicEnabled());
            updateCallViews();
        }
    }

    public final void toggleSpeaker() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            // The speaker is switched both in the core and in AudioManager, so the two agree.
            boolean speaker = !core.isSpeakerEnabled();
            core.setSpeakerEnabled(speaker);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(speaker);
            }
            updateCallViews();
        }
    }

    public final void toggleHold() {
        Call call = getShownCall();
        if (call == null) {
            return;
        }
        // Pausing counts as already held, so a second press resumes.
        if (call.getState() == Call.State.Paused || call.getState() == Call.State.Pausing) {
            call.resume();
        } else {
            call.pause();
        }
        updateCallViews();
    }

    public final void hangUp() {
        Core core = LinphoneManager.getCore();
        Call call = getShownCall();
        // In a conference the whole conference ends, not just the shown call.
        if (core != null && core.isInConference()) {
            core.terminateConference();
        } else if (call != null) {
            call.terminate();
        }
        // The screen closes here only when there is no core or no call is counted; otherwise the
        // core listener closes it when the last call ends.
        if (core == null || core.getCallsNb() == 0) {
            callActive = false;
            finish();
        }
    }

    /**
     * The number list: the user's contacts' numbers plus a field for any number. transfer picks
     * whether a pick transfers the call (then assisted or blind is asked) or places a new call.
     */
    public final void showNumberDialog(boolean transfer) {
        // Stored in the static flag, so the row click handler and the Go button read the same
        // mode.
        isTransferring = transfer;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_call_numbers, null);
        EditText input = view.findViewById(R.id.call_number_input);
        ListView list = view.findViewById(R.id.call_number_list);
        ArrayList<PhoneNumber> items = new ArrayList<>();
        // Rows come from the call-entry contacts followed by the phone contacts; contacts without
        // a number are left out, and duplicate numbers are kept.
        ArrayList<Contact> contacts = new ArrayList<>(ContactCallEntry.contacts);
        contacts.addAll(PhoneContact.contacts);
        for (Contact contact : contacts) {
            String number = contact.getNumber();
            if (number != null && !number.isEmpty()) {
                items.add(new PhoneNumber(number, contact.getDisplayName(this), false, false));
            }
        }
        list.setAdapter(new ArrayAdapter<PhoneNumber>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                PhoneNumber item = getItem(position);
                // Each row shows the item's carrier field ahead of the formatted number.
                row.setText(item.carrier + "  " + DisplayNameFormatter.format(item.number));
                return row;
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(transfer ? R.string.transfer_call : R.string.add_call)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
        list.setOnItemClickListener(new DialogItemClickListener(this, 3, dialog));
        Button go = view.findViewById(R.id.call_number_go);
        // Typed numbers bypass the list; a blank entry leaves the dialog open, and otherwise the
        // mode set when the dialog opened decides between the transfer prompt and a new call.
        go.setOnClickListener(v -> {
            String number = input.getText().toString().trim();
            if (number.isEmpty()) {
                return;
            }
            dialog.dismiss();
            if (isTransferring) {
                selectAssistedOrBlindTransfer(number);
            } else {
                LinphoneManager.getInstance().startCall(number, number, false);
            }
        });
        numberDialog = dialog;
        dialog.show();
    }

    /**
     * Asks how to transfer the call to number: blind (the call is handed over at once) or assisted
     * (the current call is held, the target is called, and "complete" joins the two).
     */
    public final void selectAssistedOrBlindTransfer(final String number) {
        // The call is captured when the prompt opens, so the chosen transfer acts on that call
        // even if the shown call changes in the meantime.
        final Call call = getShownCall();
        if (call == null) {
            j0(getString(R.string.no_call_to_transfer));
            return;
        }
        String[] choices = {getString(R.string.transfer_assisted), getString(R.string.transfer_blind)};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transfer_to, DisplayNameFormatter.format(number)))
                .setItems(choices, (dialog, which) -> {
                    // Index 1 is blind, matching the choices array; index 0 is assisted.
                    if (which == 1) {
                        blindTransfer(call, number);
                    } else {
                        assistedTransfer(call, number);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public final void blindTransfer(Call call, String number) {
        Core core = LinphoneManager.getCore();
        Address target = core != null ? core.interpretUrl(number) : null;
        // A number the core cannot turn into an address, or a non-zero result from transferTo, is
        // reported as failed and leaves the transfer mode on.
        if (target == null || call.transferTo(target) != 0) {
            j0(getString(R.string.transfer_failed));
            return;
        }
        isTransferring = false;
        Logger2.log(TAG, "Blind transfer to " + number);
    }

    /** Holds the call, calls the target; once it answers, "complete transfer" joins the two. */
    public final void assistedTransfer(final Call call, String number) {
        // The call is paused before the target is dialled, and kept in the static field so the
        // complete button works from whichever call screen is showing.
        call.pause();
        transferHeldCall = call;
        LinphoneManager.getInstance().startCall(number, number, false);
        updateCallViews();
    }

    /** Joins the held caller to the target's call; both of our legs end. */
    public final void completeTransfer() {
        // The target is the core's current call, normally the call placed to the target, and it
        // must not be the held call itself.
        Call held = transferHeldCall;
        Core core = LinphoneManager.getCore();
        Call target = core != null ? core.getCurrentCall() : null;
        // On failure transferHeldCall stays set, so the user can press complete again.
        if (held != null && target != null && target != held && held.transferToAnother(target) == 0) {
            transferHeldCall = null;
            isTransferring = false;
            Logger2.log(TAG, "Assisted transfer completed");
        } else {
            j0(getString(R.string.transfer_failed));
        }
    }

    /** Shows or hides the Bluetooth devices; each row routes the call audio to its device. */
    public final void toggleDeviceList() {
        // A second press hides the list; otherwise it is rebuilt from the bonded devices on each
        // opening.
        if (deviceList.getVisibility() == View.VISIBLE) {
            deviceList.setVisibility(View.GONE);
            return;
        }
        deviceList.removeAllViews();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = null;
        // Reading bonded devices needs Bluetooth permission; a refusal is logged and treated as no
        // devices.
        try {
            devices = adapter != null ? adapter.getBondedDevices() : null;
        } catch (SecurityException e) {
            Logger2.log(TAG, "No Bluetooth permission: " + e.getMessage());
        }
        if (devices == null || devices.isEmpty()) {
            j0(getString(R.string.no_bluetooth_devices));
            return;
        }
        Call call = getShownCall();
        // The call's telephony connection, or null, is shared by every row so a pick can route
        // audio through it.
        AppConnection connection = call != null ? TelephonyConnectionManager.findCall(call.getCallLog().getCallId(),
                Contact.numberFromAddress(call.getRemoteAddress().asStringUriOnly())) : null;
        // Each row binding gets the connection, the device and this listener, is bound at once and
        // then attached.
        for (BluetoothDevice device : devices) {
            DeviceRowBinding row = BindingUtil.inflate(getLayoutInflater(), R.layout.bluetooth_device_item, deviceList);
            row.item = connection;
            row.device = device;
            row.listener = this;
            if (row instanceof DeviceRowBindingImpl) {
                synchronized (row) {
                    // Bit 2: the device's name and icon are read again.
                    ((DeviceRowBindingImpl) row).dirtyFlags |= 2L;
                }
            }
            row.executePendingBindings();
            deviceList.addView(row.root);
        }
        deviceList.setVisibility(View.VISIBLE);
    }

    /** A device row was picked: the call audio goes to that Bluetooth device. */
    @Override
    public void onDeviceSelected(AppConnection item, BluetoothDevice device) {
        // From API 28 with a connection the route is requested through the connection; otherwise
        // audio goes over Bluetooth SCO in communication mode.
        if (item != null && android.os.Build.VERSION.SDK_INT >= 28) {
            item.requestBluetoothAudio(device);
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        }
        // The speaker is turned off so the audio does not stay on the loudspeaker.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.setSpeakerEnabled(false);
        }
        bluetoothButton.setSelected(true);
        deviceList.setVisibility(View.GONE);
        Logger2.log(TAG, "Audio routed to " + device.getName());
        updateCallViews();
    }

    /** Turns the call recording on or off on the server (reply in ChatBackgroundTask kind 4). */
    public final void toggleRecording() {
        // The flag flips before the request is sent, so the indicator and the progress text
        // already show the requested state.
        v1 = !v1;
        k1 = ProgressDialog.show(this, null, getString(v1 ? R.string.recording_starting : R.string.recording_stopping), true);
        LinphoneActivity.executor.submit(new ChatBackgroundTask(5, this, v1));
    }

    /** Move my call: reads the user's registered devices; the reply shows them (showMoveCallDevices). */
    public final void requestMoveCallDevices() {
        // The previous reply is cleared so showMoveCallDevices reads only the answer to this
        // request.
        pendingRequest = null;
        k1 = ProgressDialog.show(this, null, getString(R.string.move_call_loading), true);
        LinphoneActivity.executor.submit(new EventTask(this, 20, this));
    }

    /**
     * The devices of the last device read as "number | label" rows; a pick moves the call there
     * (EventTask kind 21).
     */
    public final void showMoveCallDevices() {
        // The progress dialog is dismissed unless the screen is finishing.
        if (k1 != null && !isFinishing()) {
            k1.dismiss();
        }
        ArrayList<String> rows = new ArrayList<>();
        try {
            // The reply may already be a JSONArray or text holding one; a null reply becomes the
            // text "null", fails to parse and leaves no rows.
            JSONArray devices = pendingRequest instanceof JSONArray ? (JSONArray) pendingRequest
                    : new JSONArray(String.valueOf(pendingRequest));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                // aor falls back to device, then to empty; the user part is what lies between an
                // optional sip: prefix and the first @, so sip:1001@host gives 1001.
                String aor = device.optString("aor", device.optString("device", ""));
                String user = aor.startsWith("sip:") ? aor.substring(4) : aor;
                if (user.contains("@")) {
                    user = user.substring(0, user.indexOf('@'));
                }
                // The label prefers user_agent, then model, then the user part itself.
                String label = device.optString("user_agent", device.optString("model", user));
                rows.add(user + " | " + label);
            }
        } catch (Exception e) {
            Logger2.log(TAG, "Device list unreadable: " + e.getMessage());
        }
        if (rows.isEmpty()) {
            j0(getString(R.string.move_call_no_devices));
            return;
        }
        final String[] items = rows.toArray(new String[0]);
        // The chosen row's full text, user part and label together, is what the request receives.
        new AlertDialog.Builder(this)
                .setTitle(R.string.move_call)
                .setItems(items, (dialog, which) ->
                        LinphoneActivity.executor.submit(new EventTask(this, 21, items[which])))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The presence of the remote party changed (socket). */
    public final void updatePresence(JSONObject presence) {
        Call call = getShownCall();
        if (call == null || presence == null) {
            return;
        }
        // The update applies only when aor_user equals the username of the shown call's remote
        // address; the text is set on the UI thread because the update arrives from the socket.
        String user = call.getRemoteAddress().getUsername();
        if (user != null && user.equals(presence.optString("aor_user"))) {
            runOnUiThread(() -> presenceView.setText(presence.optString("presence")));
        }
    }

    /** Shows a short message on the call screen. */
    public final void j0(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The length argument is ignored; every message shows as a short toast.
     */
    public final void showMessage(int length, String message) {
        j0(message);
    }

    /**
     * Returns the fragment in the call status container, or null when none is attached.
     */
    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.call_status_fragment);
    }

    /** Back to the main screen; the call stays up and this screen can be reopened. */
    @Override
    public void onBackPressed() {
        // r1 is set here and cleared in onResume; REORDER_TO_FRONT brings an existing main screen
        // forward, and this screen is not finished.
        r1 = true;
        Intent intent = new Intent(this, LinphoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked showing before the empty-call check, so a quick finish still clears the flag
        // through onPause.
        isShowing = true;
        r1 = false;
        Core core = LinphoneManager.getCore();
        // Reopened after the call ended elsewhere: the screen closes unless it is still waiting to
        // answer.
        if ((core == null || core.getCallsNb() == 0) && !answerPending) {
            callActive = false;
            finish();
            return;
        }
        updateCallViews();
    }

    @Override
    protected void onPause() {
        isShowing = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing every message also cancels a pending answer timeout, so it cannot finish a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        if (numberDialog != null) {
            numberDialog.dismiss();
        }
        // The static handles are cleared only if they still point to this instance.
        if (p1 == this) {
            p1 = null;
            activityContext = null;
        }
        // These flags are cleared whichever instance is destroyed.
        isRunning = false;
        isShowing = false;
        super.onDestroy();
    }
}
