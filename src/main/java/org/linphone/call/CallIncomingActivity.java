/*
 * Shows the incoming-call screen for a ringing Linphone call, using the number, caller name and
 * call id from the launching intent, and links it to the call whose remote address yields the same
 * number. It decides whether to ring and vibrate from phone state, ringer mode, config and
 * preferences, then lets the user answer or decline. Answering goes through the
 * MyConnectionService telephony connection when one exists and through Linphone directly when not;
 * declining and cleanup destroy that connection, cancel tracked notifications and finish. The
 * static instance is set in onCreate, onStart and onResume and cleared in onDestroy, which is what
 * isActive reports. onDestroy may post a missed-call notification from the call log status and
 * call state, then releases the ringtone, focus, handlers, threads and keyguard lock.
 */
package org.linphone.call;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import logging.Logger2;

import app.text.StringFormatter;

import app.calls.CallHistoryFragment;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.objects.CallNotificationRegistry;
import com.lanralin.snapmobileandroid.utilities.services.AppConnection;
import com.lanralin.snapmobileandroid.utilities.ConnectionUtils;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CallSwipeButton;

import app.listeners.LinphoneManager;

import de.hdodenhof.circleimageview.CircleImageView;

import incoming.SwipeStateListener;
import incoming.IncomingCallTask;
import incoming.CallStateListener;
import incoming.AnswerClickListener;
import incoming.ContactAvatarCallback;
import incoming.CallWaitThread;
import incoming.ButtonClickListener;

import app.dialogs.CallTracker;

import app.session.PhoneContact;
import app.session.ContactCallEntry;
import app.session.UserSession;
import app.session.Contact;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import models.Queue;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.capture.hwconf.Hacks;
import app.dialogs.BaseActivity;

import startup.ClassInitializer;

import viewmodels.CallCenterViewModel;
import androidx.lifecycle.ViewModelProvider;
import callcenter.CallStateObserver;
import config.AppConfigManager;
import app.contacts.ContactUtils;
import validation.MimeValidator;

public class CallIncomingActivity extends BaseActivity {

    private static final String TAG = CallIncomingActivity.class.getSimpleName();

    /**
     * Set in onCreate, onStart and onResume and cleared in onDestroy, so isActive is true only
     * while an activity object is between those points.
     */
    public static CallIncomingActivity instance;
    /**
     * Static, so the queue flag outlives a single activity object; checkIncomingCalls sets it from
     * SIP headers and updateHangupButton reads it to pick the header text and hang-up drawable.
     */
    public static boolean inQueueCall;

    public String callId;
    public boolean deviceLocked;
    public Handler ringHandler;
    public Handler mainHandler;
    public CallWaitThread serviceThread;
    public CallWaitThread waitThread;
    public CircleImageView avatarView;
    public RelativeLayout contactLayout;
    public LinearLayout swipeLayout;
    public LinearLayout buttonLayout;
    public MediaPlayer ringtonePlayer;
    public AudioManager audioManager;
    public AudioFocusRequest audioFocusRequest;
    public Handler releaseHandler;
    public TextView nameView;
    public TextView numberView;
    public TextView statusView;
    public TextView detailView;
    public TextView headerTextView;
    public TextView subHeaderTextView;
    public FloatingActionButton answerButton;
    public CallSwipeButton swipeButton;
    public Call currentCall;
    public CallStateListener callStateListener;
    /**
     * Makes decline2 run once: it returns early when this is true. onResume sets it back to false,
     * and onDestroy skips the whole missed-call decision when it is true.
     */
    public boolean alreadyAcceptedOrDeniedCall;
    /**
     * Instance counter consulted in onCreate, where disableKeyguard is called only when the value
     * before incrementing is zero.
     */
    public int keyguardCount;
    public KeyguardManager.KeyguardLock keyguardLock;
    public String action;
    public String number;
    public String callerName;
    public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    public ArrayList<Queue> queueEntries = new ArrayList<>();
    /**
     * Set by answer and decline2; while true, onDestroy will not post a missed-call notification
     * even if the call log says Missed.
     */
    public boolean callHandled = false;
    /**
     * onServiceReady posts this task on releaseHandler with a 5000 ms delay, and onDestroy removes
     * it; onCreate submits a separate IncomingCallTask with argument 1 to the executor.
     */
    public final IncomingCallTask incomingCallTask = new IncomingCallTask(this, 0);

    static {
        ClassInitializer.init(CallIncomingActivity.class);
        // The queue flag starts false when the class loads; only checkIncomingCalls sets it to
        // true.
        inQueueCall = false;
    }

    public static boolean isActive() {
        return instance != null;
    }

    /**
     * A call counts as ignored when its call-log id is in UserSession.instance.unusedList, which
     * onKeyDown fills on back presses. A null call, or a null list, gives false.
     */
    public static boolean isIgnoredCall(Call call) {
        if (call == null) {
            return false;
        }
        ArrayList ignoredCalls = UserSession.instance.unusedList;
        return ignoredCalls != null && ignoredCalls.contains(call.getCallLog().getCallId());
    }

    /**
     * Walks the core's calls and takes the first one that is not ignored, is in IncomingReceived
     * or IncomingEarlyMedia, and matches the intent number through isCurrentCall. That call
     * becomes currentCall. A null core or no match returns false and leaves currentCall as it was.
     */
    public final boolean findIncomingCall() {
        boolean foundIncomingCall = false;
        if (LinphoneManager.getCore() != null) {
            Logger2.debug(TAG, "Number active calls: " + LinphoneManager.getInstance().core.getCallsNb());
            for (int i = 0; i < LinphoneManager.getInstance().core.getCallsNb(); i++) {
                Call call = LinphoneManager.getInstance().core.getCalls()[i];
                if (!isIgnoredCall(call)) {
                    if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                        if (isCurrentCall(call)) {
                            Logger2.debug(TAG, "Found call with address " + call.getRemoteAddress().asStringUriOnly());
                            currentCall = call;
                            foundIncomingCall = true;
                            break;
                        }
                    }
                }
            }
        }
        return foundIncomingCall;
    }

    /**
     * Runs directly from onCreate when LinphoneService is already ready. It goes online if
     * LinphoneManager asks for it, activates the telephony connection, updates the status text,
     * starts waitThread and schedules incomingCallTask for 5 s later.
     */
    public final void onServiceReady() {
        Logger2.debug(TAG, "onServiceReady");

        if (LinphoneManager.shouldGoOnline()) {
            Logger2.debug(TAG, "Changing status to online");
            LinphoneManager.getInstance().goOnline();
        }

        LinphoneManager.getCore();
        // The connection is looked up by call-log id plus remote uid. It is activated only when
        // telephony is connected and a call has already been matched, so before findIncomingCall
        // runs this usually does nothing.
        if (isTelephonyConnected() && currentCall != null) {
            ConnectionUtils.activate(MyConnectionService.connectionManager.getConnection(
                    currentCall.getCallLog().getCallId(),
                    StringFormatter.getRemoteUid(currentCall)));
        }

        // Falls back to a fresh view lookup when the field is still unset, because setText below
        // would otherwise throw on null.
        if (statusView == null)
            statusView = (TextView) findViewById(2131362673);

        statusView.setText(getString(2131952109));
        waitThread = new CallWaitThread(this);
        waitThread.start();

        // releaseHandler exists only after this method has run, which is why onDestroy null-checks
        // it before removing the scheduled task.
        releaseHandler = new Handler();
        releaseHandler.postDelayed(incomingCallTask, 5000); //5sec
    }

    /**
     * Builds a transient exclusive focus request tied to the ring stream and stores it in
     * audioFocusRequest, so stopRinging2 can abandon it later. The listener only logs focus
     * changes. audioManager must already be set; onCreate assigns it just before calling this.
     */
    public final void requestAudioFocus() {
        AudioAttributes allAttributes =
                new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build();

        audioFocusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                        .setAudioAttributes(allAttributes)
                        .setOnAudioFocusChangeListener(
                                i -> {
                                    if (i == AudioManager.AUDIOFOCUS_LOSS
                                            || i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                        Logger2.debugMessage("[Manager] Focus has been lost");
                                    } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
                                        Logger2.debugMessage("[Manager] Focus has been regained");
                                    } else {
                                        Logger2.debugMessage("[Manager] Focus state unhandled: " + i);
                                    }
                                })
                        .build();

        // The grant result is only logged: ringtone setup continues even when focus is denied.
        int res = audioManager.requestAudioFocus(audioFocusRequest);
        Logger2.debugMessage(
                "[Manager] Audio focus requested: "
                        + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate," + "[SMA-2095] Telephony connections: "
                + MyConnectionService.connectionManager.getConnections());
        super.onCreate(savedInstanceState);
        ringHandler = new Handler();
        mainHandler = new Handler();

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is created and the locked state is read before anything else.
        // deviceLocked later decides, together with app foreground state, whether the phone rings
        // at all.
        keyguardLock = myKM.newKeyguardLock(TAG);
        deviceLocked = myKM.isKeyguardLocked();
        Logger2.debug(TAG, "Is device locked: " + deviceLocked);
        // Disables the keyguard only when the counter was zero, and increments it either way;
        // onDestroy calls reenableKeyguard when the lock exists.
        if (keyguardCount++ == 0) {
            keyguardLock.disableKeyguard();
        }

        // Lets this window appear over the lock screen and turn the display on, so the call can be
        // answered without unlocking first.
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        // UserSession.instance is reloaded when null because isIgnoredCall, answer, onKeyDown,
        // cleanUpResources2 and onDestroy all dereference it without a null check.
        if (UserSession.instance == null) {
            UserSession.instance = CallEventLogger.loadSession(this);
        }
        // When the contact list is null or empty, a task is submitted to LinphoneActivity's
        // executor rather than run here. ContactLookup below therefore runs before that task has
        // necessarily finished.
        if (PhoneContact.contacts == null || PhoneContact.contacts.isEmpty()) {
            LinphoneActivity.executor.submit(new IncomingCallTask(this, 1));
        }
        // Call entries, unlike contacts, are loaded synchronously on this thread when missing.
        if (ContactCallEntry.entries == null || ContactCallEntry.entries.isEmpty()) {
            CallEventLogger.loadCallEntries(this);
        }

        setContentView(2131558450);
        nameView = findViewById(2131362260);
        numberView = findViewById(2131362261);
        statusView = findViewById(2131362673);
        detailView = findViewById(2131362674);
        headerTextView = findViewById(2131363404);
        subHeaderTextView = findViewById(2131362602);

        View declineButton = findViewById(2131361946);
        answerButton = findViewById(2131362320);
        View actionLayout = findViewById(2131362622);
        View actionButton = findViewById(2131362321);
        View secondActionLayout = findViewById(2131362442);

        avatarView = findViewById(2131361994);
        contactLayout = findViewById(2131363405);
        swipeLayout = findViewById(2131362852);
        buttonLayout = findViewById(2131362955);

        swipeButton = findViewById(2131363403);
        swipeButton.setOnStateChangeListener(new SwipeStateListener(1, this));
        swipeButton.setEnabledDrawable(ContextCompat.getDrawable(this, 2131231045));
        swipeButton.setDisabledDrawable(ContextCompat.getDrawable(this, 2131231089));

        // Each extra that is absent stays null. A null number makes isCurrentCall false for every
        // call, so findIncomingCall can then never match.
        if (getIntent() != null && getIntent().getExtras() != null) {
            action = getIntent().getExtras().getString("action");
            number = getIntent().getExtras().getString("number");
            callerName = getIntent().getExtras().getString("callername");
            callId = getIntent().getExtras().getString("callId");
        }

        Logger2.debug(TAG, "Call Contact Log I :\n"
                + "intent keySet : " + new Gson().toJson(getIntent() != null && getIntent().getExtras() != null
                        ? getIntent().getExtras().keySet() : null) + "\n"
                + "Action: " + action + "\n"
                + "Number: " + number + "\n"
                + "Caller name: " + callerName + "\n"
                + "Call ID: " + callId
        );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        updateTextColors();

        statusView.setText(getString(2131951881));
        // Name resolution order: the callername extra if non-empty; otherwise a contact found by
        // number, with its photo when it has a URL and images may be loaded, or its initials on an
        // avatar dimmed to 0.26 alpha; otherwise a fixed string and a default drawable.
        if (callerName != null && !callerName.isEmpty()) {
            nameView.setText(DisplayNameFormatter.format(callerName));
        } else {
            Contact contact = ContactLookup.findContact(number);
            if (contact != null) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(DisplayNameFormatter.format(contact.getDisplayName(this)));
                if (contact.getPhotoUrl() != null && !contact.getPhotoUrl().equals("")
                        && ContactUtils.canLoadImages(this)) {
                    detailView.setVisibility(View.GONE);
                    // The avatar loads asynchronously through ContactUtils.loadAvatar, with
                    // ContactAvatarCallback as listener. The initials view is hidden first so it
                    // does not show over the picture.
                    AvatarLoader avatarLoader = new AvatarLoader(this);
                    avatarLoader.url = contact.getPhotoUrl();
                    avatarLoader.listener = new ContactAvatarCallback(this, contact, 0);
                    avatarLoader.imageView = avatarView;
                    ContactUtils.loadAvatar(avatarLoader);
                } else {
                    avatarView.setAlpha(0.26f);
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(contact.getInitials(this));
                }
            } else {
                detailView.setVisibility(View.GONE);
                nameView.setText(2131952912);
                avatarView.setImageDrawable(ContextCompat.getDrawable(this, 2131231065));
            }
        }
        numberView.setText(DisplayNameFormatter.format(number));

        // The listener is created before either service path runs. It is only attached to the core
        // at the end of onCreate, and again in onResume after onPause has removed it.
        callStateListener = new CallStateListener(this);
        if (LinphoneService.isReady()) {
            Logger2.debug(TAG, "LinphoneService already created on incoming call start, continuing");
            onServiceReady();
        } else {
            Logger2.debug(TAG, "Must start LinphoneService on incoming call start");
            // When the service is not ready, it is started and serviceThread is launched instead
            // of calling onServiceReady here. Any exception from either step is logged, and the
            // activity carries on without the thread.
            try {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
                serviceThread = new CallWaitThread(this, null);
                serviceThread.start();
            } catch (Exception e) {
                Logger2.info(TAG, "starting Linphone service error: " + e.toString());
            }
        }

        // Tries to match currentCall now, whichever service path was taken. The boolean result is
        // ignored, so currentCall may still be null afterwards.
        findIncomingCall();
        // AnswerClickListener index 0 is attached to the decline view and index 1 to the answer
        // button; ButtonClickListener gets indexes 0, 1 and 2 for the two layouts and the action
        // button.
        declineButton.setOnClickListener(new AnswerClickListener(this, 0));
        answerButton.setOnClickListener(new AnswerClickListener(this, 1));
        actionLayout.setOnClickListener(new ButtonClickListener(this, 0));
        secondActionLayout.setOnClickListener(new ButtonClickListener(this, 1));
        actionButton.setOnClickListener(new ButtonClickListener(this, 2));
        // instance is published only after the views and click listeners are in place.
        instance = this;

        Logger2.debug(TAG, "Starting to ring");

        // Without READ_PHONE_STATE the phone never rings or vibrates: the else branch only logs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            boolean alreadyAcceptedOrDeniedCall = false;
            boolean isOnLinphoneCall = false;
            Core core = LinphoneManager.getCore();
            if (core != null) {
                // More than one Linphone call means another call exists besides the incoming one.
                isOnLinphoneCall = core.getCalls().length > 1;
            }
            // A cellular call off-hook, or another Linphone call, marks the user as busy; this
            // local flag suppresses the ringtone and vibration only.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || isOnLinphoneCall) {
                alreadyAcceptedOrDeniedCall = true;
            }
            Logger2.debug(TAG, "on linphone call is " + isOnLinphoneCall + ", on any call is " + alreadyAcceptedOrDeniedCall);

            if (alreadyAcceptedOrDeniedCall) {
                Logger2.debug(TAG, "Currently on call, not starting ringtone or vibration...");
            } else {
                Logger2.debug(TAG, "In foreground when call received is " + NotificationUtility.appInForeground
                        + ", is device locked is " + deviceLocked);
                // Rings only when the app is in the foreground or the screen was unlocked when
                // onCreate read deviceLocked; a locked device with the app in the background stays
                // silent.
                if (NotificationUtility.appInForeground || !deviceLocked) {
                    audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
                    audioManager.setMode(AudioManager.MODE_RINGTONE);

                    // Vibration requires vibrate or normal ringer mode, the config key
                    // app/incoming_call_vibration (default true) and the preference
                    // vibration.enable (default true). When all hold, CallEventLogger.logEvent is
                    // called with code 1.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        AppConfigManager mConfig = AppConfigManager.getInstance();
                        if (mConfig.getConfig() != null && mConfig.getConfig().getBool("app",
                                "incoming_call_vibration", true)) {
                            if (SharedPreferencesUtility.getBooleanSafe(
                                    PreferenceManager.getDefaultSharedPreferences(this),
                                    "vibration.enable", true)) {
                                CallEventLogger.logEvent(1, this);
                            }
                        }
                    }

                    try {
                        ringHandler = new Handler();
                        ringtonePlayer = new MediaPlayer();

                        requestAudioFocus();
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);

                        AppConfigManager cfg = AppConfigManager.getInstance();
                        // The ringtone defaults to the system default ringtone URI; a non-empty
                        // app/ringtone config value replaces it.
                        String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
                        String localRingSampleState =
                                cfg.getConfig().getString("app", "ringtone", ringtone);
                        if (localRingSampleState != null && localRingSampleState.length() != 0) {
                            ringtone = localRingSampleState;
                        }

                        try {
                            if (ringtone.startsWith("content://")) {
                                ringtonePlayer.setDataSource(this, Uri.parse(ringtone));
                            } else {
                                FileInputStream fis = new FileInputStream(ringtone);
                                try {
                                    ringtonePlayer.setDataSource(fis.getFD());
                                } finally {
                                    fis.close();
                                }
                            }
                        } catch (IOException e) {
                            Logger2.error(e.getMessage(), "[Manager] Cannot set ringtone");
                        }

                        AudioAttributes attributes =
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                        .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                                        .build();

                        // Player volume is the ring stream's current level over its maximum; for
                        // example, level 5 of 7 gives about 0.714 on both channels.
                        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING)
                                / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        ringtonePlayer.setAudioAttributes(attributes);
                        ringtonePlayer.setVolume(volume, volume);
                        ringtonePlayer.prepare();
                        ringtonePlayer.setLooping(true);

                        // In vibrate mode the player is prepared and set to loop but never
                        // started, so only vibration happens.
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            ringtonePlayer.start();
                        }

                    } catch (Exception e) {
                        Logger2.error(e.getMessage(), "[Manager] Cannot handle incoming call");
                    }
                } else {
                    Logger2.debug(TAG, "Should not ring because of device state when call received, aborting...");
                }
            }
        } else {
            Logger2.debug(TAG, "Currently on call, not starting ringtone or vibration...");
        }
        // The call-state listener is attached to the core last, after ringing has been decided.
        if (LinphoneManager.getCore() != null) {
            LinphoneManager.getInstance().core.addListener(callStateListener);
        }
    }

    @Override
    public final void onDestroy() {

        Logger2.info("Incoming Call Activity", "onDestroy ");

        // Only an activity closed without answer or decline goes through the missed-call decision.
        if (!alreadyAcceptedOrDeniedCall) {
            Logger2.info("Incoming Call Activity", "onDestroy !mAlreadyAcceptedOrDeniedCall");
            boolean ignoreCallEntry = true;
            Core core = LinphoneManager.getCore();
            if (core != null) {
                Logger2.info("Incoming Call Activity", "Existing call count = "
                        + LinphoneManager.getInstance().core.getCalls().length);
                // Any non-ignored call still in IncomingReceived or IncomingEarlyMedia clears
                // ignoreCallEntry, which stops a missed-call notification from being posted here.
                for (int i = 0; i < LinphoneManager.getInstance().core.getCallsNb(); i++) {
                    Call call = LinphoneManager.getInstance().core.getCalls()[i];
                    if (!isIgnoredCall(call)) {
                        if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                            Logger2.info("Incoming Call Activity", "Existing call state = "
                                    + call.getState());
                            ignoreCallEntry = false;
                        }
                    }
                }
            }

            Logger2.debug(TAG, "onDestroy call status: "
                    + (currentCall != null ? String.valueOf(currentCall.getCallLog().getStatus()) : "null")
                    + ", reason: " + (currentCall != null ? currentCall.getReason() : "null"));

            boolean missedCallNotified = false;
            if (ignoreCallEntry) {
                // Notification also needs an empty or null ignored list and unusedFlagS false.
                // answerCallWithoutTelephony sets unusedFlagS true, and the name and number views
                // must exist.
                ArrayList calls = UserSession.instance.unusedList;
                if ((calls == null || calls.isEmpty()) && !UserSession.instance.unusedFlagS
                        && nameView != null && numberView != null) {
                    // The call must end up Missed or Aborted in its log, be in End, Error or
                    // Released state, and not have been answered or declined here; a call still
                    // ringing produces no notification.
                    if (currentCall != null
                            && (currentCall.getCallLog().getStatus() == Call.Status.Missed
                            || currentCall.getCallLog().getStatus() == Call.Status.Aborted)
                            && (currentCall.getState() == Call.State.End
                            || currentCall.getState() == Call.State.Error
                            || currentCall.getState() == Call.State.Released)
                            && !callHandled) {
                        String title = getString(2131952363);
                        String callerDisplayName;
                        // The caller label prefers the text shown in nameView. If that is empty it
                        // uses a contact looked up from the remote address, and otherwise a fixed
                        // string.
                        if (!nameView.getText().toString().equals("")) {
                            callerDisplayName = DisplayNameFormatter.format(nameView.getText().toString());
                        } else if (currentCall != null) {
                            Contact contact = ContactLookup.findContact(Contact.numberFromAddress(
                                    currentCall.getRemoteAddress().asStringUriOnly()));
                            if (contact != null) {
                                callerDisplayName = DisplayNameFormatter.format(contact.getDisplayName(this));
                            } else {
                                callerDisplayName = getString(2131952912);
                            }
                        } else {
                            callerDisplayName = getString(2131952912);
                        }
                        String message = getString(2131952364) + " " + callerDisplayName;
                        // The sender is the call's remote uid and the call id comes from its log.
                        // Both go to the notification, and the history badge is raised with it.
                        String sender = StringFormatter.getRemoteUid(currentCall);
                        String callId = currentCall.getCallLog().getCallId();
                        Logger2.debug(TAG, StringFormatter.builderOf("Missed call notification, title: ", title, ", message: ",
                                message, ", from uid: ").append(sender).append(", call id: ").append(callId).toString());
                        NotificationUtility.showMissedCallNotification(this, title, message, sender, callId);
                        CallHistoryFragment.showMissedCallBadge(this);
                        missedCallNotified = true;
                    }
                }
            }
            // When no notification was posted, unusedFlagS is reset to false, so the flag left by
            // answerCallWithoutTelephony does not carry over to the next call.
            if (!missedCallNotified) {
                UserSession session = UserSession.instance;
                if (session.unusedFlagS) {
                    session.unusedFlagS = false;
                }
            }
        } else {
            Logger2.info("Incoming Call Activity", "onDestroy NOT !mAlreadyAcceptedOrDeniedCall");
        }

        Logger2.info("Incoming Call Activity", " on Destroy stopRinging");
        // Ringing stops and instance is cleared before handlers and threads are torn down, on
        // every destroy path.
        stopRinging2();
        instance = null;

        if (releaseHandler != null) {
            Logger2.info("Incoming Call Activity", "releasedCallHandler removing");
            // Removes the delayed incomingCallTask explicitly, then every other pending callback
            // and message on the handler.
            releaseHandler.removeCallbacks(incomingCallTask);
            releaseHandler.removeCallbacksAndMessages(null);
        }
        if (waitThread != null) {
            Logger2.info("Incoming Call Activity", "mCallWaitThread removing");
            // Both waiting threads are interrupted and dropped, whichever of them was started in
            // onCreate or onServiceReady.
            waitThread.interrupt();
            waitThread = null;
        }
        if (serviceThread != null) {
            Logger2.info("Incoming Call Activity", "mServiceThread removing");
            serviceThread.interrupt();
            serviceThread = null;
        }
        // Unregisters from Linphone when MyFirebaseMessagingService.debugEnabled is set, and
        // clears that flag, or when the app is not in the foreground; a foreground app stays
        // registered.
        if (MyFirebaseMessagingService.debugEnabled) {
            Logger2.info("Incoming Call Activity", "MyFirebaseMessagingService.isNotificationCall unregisterFromLinphone");
            LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
            MyFirebaseMessagingService.debugEnabled = false;
        } else if (!LinphoneService.applicationInForeground) {
            Logger2.info("Incoming Call Activity", "!LinphoneService.applicationInForeground");
            LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
        } else {
            Logger2.info("Incoming Call Activity", "!MyFirebaseMessagingService.isNotificationCall");
        }

        if (keyguardLock != null) {
            // Re-enables the keyguard disabled in onCreate.
            keyguardLock.reenableKeyguard();
        }

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.debug("CallIncomingActivity button press", "Keycode: " + keyCode);
        // On back, the current call id is added to the ignored list, so isIgnoredCall and
        // answerCallWithoutTelephony treat it as rejected. Its telephony connection is destroyed
        // and ringing stops; the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentCall != null) {
                UserSession.instance.unusedList.add(currentCall.getCallLog().getCallId());
            }
            Logger2.debug("Call ID", UserSession.instance.unusedList.toString());

            AppConnection connection = (currentCall != null) ?
                    MyConnectionService.connectionManager.getConnection(
                            currentCall.getCallLog().getCallId(),
                            StringFormatter.getRemoteUid(currentCall))
                    : null;

            if (connection != null) {
                Logger2.debug("Telephony", "Call rejected");
                // The connection is self-destroyed, then removed from the connection manager using
                // the number taken from the remote address.
                connection.selfDestroy();
                MyConnectionService.connectionManager.removeConnection(
                        currentCall.getCallLog().getCallId(),
                        Contact.numberFromAddress(currentCall.getRemoteAddress().asStringUriOnly()));
            }
            Logger2.info("Incoming Call Activity", " onKeyDown stopRinging");
            stopRinging2();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger2.debug("CallIncomingActivity onKeyUp button press", "Keycode: " + keyCode);
        // Volume down silences the call by stopping the ringtone and vibration, not by changing
        // stream volume; a SecurityException is logged as a Do Not Disturb case and swallowed.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            Logger2.debug(TAG, "Volume down pressed -- muting ringtone stream");
            try {
                Logger2.info("Incoming Call Activity", " onKeyUp stopRinging");
                stopRinging2();
            } catch (SecurityException se) {
                se.printStackTrace();
                Logger2.error(TAG, "onKeyUp error, user has Do Not Disturb enabled, cannot set stream volume");
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        final Core core = LinphoneManager.getCore();
        if (core != null) {
            // The listener is detached while paused; onResume attaches it again.
            core.removeListener(callStateListener);
        }
        Logger2.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs each requested permission's result; nothing else reacts to a denial here.
        for (int i = 0; i < permissions.length; i++) {
            Logger2.infoMessage("[Permission] " + permissions[i] + " is " + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "granted" : "denied"));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");
        // Reasserts instance on every resume.
        instance = this;

        if (isTelephonyConnected() && currentCall != null) {
            ConnectionUtils.activate(MyConnectionService.connectionManager.getConnection(
                    currentCall.getCallLog().getCallId(),
                    StringFormatter.getRemoteUid(currentCall)));
        }

        final Core core = LinphoneManager.getCore();
        if (core != null) {
            // Removing before adding keeps a single registration of the listener even when
            // onCreate already attached it.
            core.removeListener(callStateListener);
            core.addListener(callStateListener);
        }
        // If a call had been matched but the core now has no calls, the call ended while this
        // screen was not in front, so the activity declines and cleans up.
        if (core != null && (core.getCallsNb() == 0) && currentCall != null) {
            Logger2.debug(TAG, "onResume() finishing, no calls");
            cleanUpResources2(true);
        }
        // Clearing this allows decline2 to run again, and lets onDestroy evaluate a missed call
        // again, after any resume.
        alreadyAcceptedOrDeniedCall = false;

        com.google.gson.internal.f_2 state =
                ((CallCenterViewModel) new ViewModelProvider(this).get(CallCenterViewModel.class)).callState;
        state.j(this, true);
        state.l().observe(this, new CallStateObserver(9, this));
    }

    @Override
    public final void onStart() {
        super.onStart();

        instance = this;

        // Builds the list of missing permissions and requests them in a single call only when the
        // list is non-empty.
        ArrayList<String> permissionsToCheck = new ArrayList<>();
        int recordAudio =
                getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        Logger2.infoMessage("[Permission] Record audio permission is "
                + (recordAudio == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        int camera = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
        Logger2.infoMessage("[Permission] Camera permission is "
                + (camera == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            Logger2.infoMessage("[Permission] Asking for record audio");
            permissionsToCheck.add(Manifest.permission.RECORD_AUDIO);
        }
        // Camera is asked for only when video is turned on: the core's video policy initiates
        // automatically, or AppConfigManager reports video enabled.
        boolean videoEnabled = (AppConfigManager.getInstance().getCore() != null
                && AppConfigManager.getInstance().getCore().getVideoActivationPolicy().getAutomaticallyInitiate())
                || AppConfigManager.getInstance().isVideoEnabled();
        if (videoEnabled) {
            if (camera != PackageManager.PERMISSION_GRANTED) {
                Logger2.infoMessage("[Permission] Asking for camera");
                permissionsToCheck.add(Manifest.permission.CAMERA);
            }
        }
        if (permissionsToCheck.size() > 0) {
            // Request code 0; the results come back to onRequestPermissionsResult, which only logs
            // them.
            ActivityCompat.requestPermissions(this, permissionsToCheck.toArray(new String[permissionsToCheck.size()]), 0);
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts can reach it; older versions use the plain overload. onStop unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.networkReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.networkReceiver, intentFilter);
        }
        LinphoneActivity.incomingCallStarted = true;

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("callId") != null) {
                // When the call id in the intent was already marked cancelled, the id is removed
                // from the tracked set with false and the activity declines and finishes at once.
                if (MyFirebaseMessagingService.isCallCancelled(this,
                        getIntent().getExtras().getString("callId"))) {
                    MyFirebaseMessagingService.updateCallIdSet(
                            this, getIntent().getExtras().getString("callId"), false);
                    Logger2.debug(TAG, "call has been cancelled, finishing...");
                    cleanUpResources2(true);
                }
            }
        }
        Logger2.debug(TAG, "onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger2.debug(TAG, "onStop");
        // A failure to unregister, for example when the receiver is not registered, is printed and
        // ignored, so onStop never throws from here.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        Logger2.debug(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);
        // Only forwards the focus state to LinphoneService.
        LinphoneService.setWindowFocused(hasFocus);
    }

    /**
     * Order: stop ringing, log event 8, record the call in CallTracker, then answer through the
     * telephony connection or directly in Linphone. It then clears the ignored list, marks the
     * call handled so onDestroy posts no missed call, and finishes.
     */
    public final void answer() {
        Logger2.debug(TAG, "answer");
        stopRinging2();
        CallEventLogger.logEvent(8, this);
        AppConnection connection = (currentCall != null) ? MyConnectionService.connectionManager.getConnection(
                currentCall.getCallLog().getCallId(),
                StringFormatter.getRemoteUid(currentCall))
                : null;

        if (currentCall != null) {
            CallTracker.getInstance().add(currentCall);
        }
        if (connection != null) {
            Logger2.debug(TAG, "Call answered");
            connection.onAnswer();
        } else {
            Logger2.debug(TAG, "incoming call connection is null");
            answerCallWithoutTelephony();
        }
        UserSession.instance.unusedList.clear();
        callHandled = true;
        finish();
    }

    /**
     * Goes through every core call: ignored calls are declined, connected or streaming calls are
     * paused, and the first incoming call matching the intent number is accepted, which ends the
     * loop. Calls after the accepted one are left untouched. It then opens CallActivity in a new
     * task with GoToCall set.
     */
    private void answerCallWithoutTelephony() {
        try {
            final Core core = LinphoneManager.getCore();
            if (core != null) {
                for (Call call : LinphoneManager.getInstance().core.getCalls()) {
                    if (call != null) {
                        Logger2.debug(TAG, "Call Address: " + Contact.numberFromAddress(currentCall.getRemoteAddress().asStringUriOnly())
                                + ", Ignored Call: " + UserSession.instance.unusedList.toString());
                        if (isIgnoredCall(call)) {
                            call.decline(Reason.Declined);
                        } else {
                            if (Call.State.Connected == call.getState() || Call.State.StreamsRunning == call.getState()) {
                                call.pause();
                            } else if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                                if (!isIgnoredCall(call)) {
                                    if (isCurrentCall(call)) {
                                        String callAddress = Contact.numberFromAddress(call.getRemoteAddress().asStringUriOnly());

                                        Logger2.debug(TAG, "Call with address " + callAddress
                                                + " answered");

                                        Log.d(TAG, "answerCallWithoutTelephony: CallAccept");
                                        call.accept();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // unusedFlagS true blocks the missed-call notification in onDestroy, which runs after
            // finish in answer.
            UserSession.instance.unusedFlagS = true;
            Intent newIntent = new Intent(this, CallActivity.class);
            newIntent.putExtra("GoToCall", true);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cancels the incoming call notifications of all tracked call ids
    public final void cancelAllNotifications() {
        NotificationManagerCompat canceller = NotificationManagerCompat.from(this);
        // Notification ids come from ContactUtils.notificationId applied to each call id: the
        // values of callIdsByConnection and the keys of callIds. Both maps are cleared once every
        // id has been cancelled.
        for (String key : (Set<String>) CallNotificationRegistry.callIdsByConnection.keySet()) {
            Logger2.debug(TAG, "Rejecting incoming call notification for call id "
                    + (String) CallNotificationRegistry.callIdsByConnection.get(key));
            canceller.cancel(ContactUtils.notificationId((String) CallNotificationRegistry.callIdsByConnection.get(key)));
        }
        for (String callId : (Set<String>) CallNotificationRegistry.callIds.keySet()) {
            Logger2.debug(TAG, "Rejecting incoming call notification for call id " + callId);
            canceller.cancel(ContactUtils.notificationId(callId));
        }
        CallNotificationRegistry.callIdsByConnection.clear();
        CallNotificationRegistry.callIds.clear();
    }

    /**
     * inQueueCall picks both the text and the drawable. The text goes to the header and sub-header
     * views, and the drawable to both the swipe button and the answer button, each null-checked.
     */
    public final void updateHangupButton() {
        String hangupText = getString(inQueueCall ? 2131952184 : 2131952111);
        headerTextView.setText(hangupText);
        subHeaderTextView.setText(hangupText);
        Drawable hangUpDrawable = inQueueCall ? ContextCompat.getDrawable(this, 2131231099) : ContextCompat.getDrawable(this, 2131231246);

        if (swipeButton != null) {
            swipeButton.setHangupDrawableForCallQueueStatus(hangUpDrawable);
        }
        if (answerButton != null) {
            answerButton.setBackgroundDrawable(hangUpDrawable);
        }
    }

    public final void updateTextColors() {

        // Text colors change only when the background color counts as light; otherwise the
        // layout's colors stay. Each view is null-checked because this can run before views are
        // bound.
        if (CallActivity.isLightColor(getColor(2131100512))) {

            if (nameView != null) {
                nameView.setTextColor(ContextCompat.getColor(this, 2131099691));
            }
            if (numberView != null) {
                numberView.setTextColor(ContextCompat.getColor(this, 2131099691));
            }
            if (statusView != null) {
                statusView.setTextColor(ContextCompat.getColor(this, 2131099691));
            }

        }
    }

    /**
     * Takes the call id from currentCall's log and the full remote URI as number. If both stay
     * empty, for example when no call was matched, it cancels notifications and finishes without
     * touching connections or the ignored list.
     */
    public final void cleanUpResources2(boolean decline) {
        Logger2.debug(TAG, "cleanUpResources");
        String callId = "";
        String number = "";

        if (currentCall != null) {
            CallLog callLog = currentCall.getCallLog();
            if (callLog != null) {
                callId = callLog.getCallId();
            }
            Address address = currentCall.getRemoteAddress();
            if (address != null) {
                number = address.asStringUriOnly();
            }
        }

        if ("".equals(callId) && "".equals(number)) {
            Logger2.debug("Telephony", "callId and number are empty, " +
                    "returning early from cleanUpResources()");
            Logger2.debug(TAG, "calling cancelAllCalls()");
            cancelAllNotifications();
            Logger2.debug(TAG, "calling finish()");
            finish();
            return;
        }

        // With decline true, the telephony connection found by id and URI is self-destroyed, then
        // removal is attempted. A failed removal is swallowed, so cleanup always reaches finish.
        if (decline) {
            Logger2.debug("Telephony", "MyConnectionService.getConnection calling");
            Logger2.debug("Telephony", "callId = " + callId);
            Logger2.log("number = ", number, "Telephony");
            AppConnection connection = MyConnectionService.connectionManager.getConnection(callId, number);
            if (connection != null) {
                Logger2.debug("Telephony", "Call rejected");
                connection.selfDestroy();
            } else {
                Logger2.debug("Telephony", "connection is null so " +
                        "can't connection.selfDestroy ore remove from List");
            }
            try {
                MyConnectionService.connectionManager.removeConnection(callId, number);
            } catch (Exception e) {
            }
        }

        // Clears the ignored list on every non-early path, so ids from back presses do not affect
        // the next call.
        UserSession.instance.unusedList.clear();

        cancelAllNotifications();
        Logger2.debug(TAG, "finish()");
        finish();
    }

    public final void decline2() {
        // The flag set on the next line makes any further decline2 call, such as a second tap,
        // return immediately until onResume clears it.
        if (alreadyAcceptedOrDeniedCall) return;
        alreadyAcceptedOrDeniedCall = true;

        CallEventLogger.logEvent(9, this);
        Logger2.debug(TAG, "decline(), finishing...");
        if (currentCall != null) {
            // The Linphone call is declined first with Reason.Declined. Then its telephony
            // connection is destroyed and removed, and cleanUpResources2 handles notifications and
            // finish.
            currentCall.decline(Reason.Declined);
            AppConnection connection = MyConnectionService.connectionManager.getConnection(
                    currentCall.getCallLog().getCallId(),
                    StringFormatter.getRemoteUid(currentCall));
            if (connection != null) {
                Logger2.debug("Telephony", "Call rejected");
                connection.selfDestroy();
                MyConnectionService.connectionManager.removeConnection(
                        currentCall.getCallLog().getCallId(),
                        Contact.numberFromAddress(currentCall.getRemoteAddress().asStringUriOnly()));
            }
        }
        callHandled = true;
        cleanUpResources2(true);
    }

    public final boolean isTelephonyConnected() {
        // Reads as (supported and service running) ? (service active or utils enabled) : utils
        // enabled. For example, supported and running but inactive still returns true when
        // ConnectionUtils.isEnabled is true.
        return MimeValidator.isSupported(this)
                && MyConnectionService.isRunning()
                ? MyConnectionService.getInstance().isActive() || ConnectionUtils.isEnabled()
                : ConnectionUtils.isEnabled();
    }

    public final boolean isCurrentCall(Call mCall) {
        Logger2.debug(TAG, "isCurrentCall, this connection's number is " + number
                + " and call's address is " + Contact.numberFromAddress(mCall.getRemoteAddress().asStringUriOnly()));
        // Compares the intent number with the number extracted from the call's remote address; a
        // null intent number never matches.
        return (number != null && number.equals(Contact.numberFromAddress(mCall.getRemoteAddress().asStringUriOnly())));
    }

    /**
     * Stops, resets and releases the player and nulls the field, so repeated calls from answer,
     * back, volume down and onDestroy do nothing more to it. It cancels vibration when VIBRATE is
     * granted, abandons audio focus and clears sessionActive.
     */
    public final void stopRinging2() {
        Logger2.debug(TAG, "stopRinging()");
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.reset();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Hacks.needGalaxySAudioHack()) audioManager.setMode(AudioManager.MODE_NORMAL);

        if (audioManager != null && audioFocusRequest != null) {
            // Both the listener-less legacy abandon and the request-based abandon are called, so
            // focus is given up through either mechanism.
            audioManager.abandonAudioFocus(null);
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            Logger2.debug(TAG, "stopRinging mAudioManager == null or request == null");
        }

        Logger2.debug(TAG, "stopRinging() end");
        MyFirebaseMessagingService.sessionActive = false;
    }


    /**
     * Unlike findIncomingCall, this takes the first core call in an incoming state without
     * checking the ignored list or the number. It then reads the P-Served-Application header:
     * CallQueue sets inQueueCall and shows the queue; anything else, a header error or no call
     * resets it.
     */
    public final void checkIncomingCalls() {
        final Core core = LinphoneManager.getCore();
        boolean foundIncomingCall = false;
        if (core != null) {
            for (Call currentCall : core.getCalls()) {
                if (currentCall != null) {
                    if (currentCall.getState() == Call.State.IncomingReceived || currentCall.getState() == Call.State.IncomingEarlyMedia) {
                        Logger2.debug(TAG, "Found call with address " + currentCall.getRemoteAddress().asStringUriOnly());
                        this.currentCall = currentCall;
                        foundIncomingCall = true;
                        try {
                            String servedApp = currentCall.getToHeader("P-Served-Application");
                            // A header value of CallQueue triggers showQueueName with the
                            // P-Served-Queue header, which may be null; showQueueName then falls
                            // back to the default status.
                            if (servedApp != null && servedApp.equals("CallQueue")) {
                                inQueueCall = true;
                                String servedQueue = currentCall.getToHeader("P-Served-Queue");
                                showQueueName(servedQueue);
                            } else {
                                inQueueCall = false;
                                if (statusView != null) {
                                    statusView.setText(getString(2131951768));
                                }
                                updateHangupButton();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            inQueueCall = false;
                        }
                        break;
                    }
                }
            }
        }
        if (!foundIncomingCall) {
            inQueueCall = false;
            if (statusView != null) {
                statusView.setText(getString(2131951768));
            }
            updateHangupButton();
        }
        // Runs on every path, so the queue branch, which does not call it itself, still gets the
        // queue hang-up text and drawable.
        updateHangupButton();
    }

    public final void showQueueName(String servedQueue) {
        // A null or empty queue value shows the default status and hang-up button instead of a
        // queue label.
        if (servedQueue == null || servedQueue.equals("")) {
            if (statusView != null) {
                statusView.setText(getString(2131951768));
            }
            updateHangupButton();
            return;
        }
        String queueName = servedQueue;
        Logger2.debug(TAG, "queue address: " + servedQueue);
        if (!servedQueue.equals("")) {
            if (queueEntries != null && !queueEntries.isEmpty()) {
                // Drops everything from the first @ before matching; for example "q1@domain"
                // becomes "q1". This stripping only happens when queueEntries is non-empty, so
                // otherwise the full value is shown.
                if (queueName.contains("@")) {
                    queueName = queueName.substring(0, queueName.indexOf("@"));
                }
                for (Queue queue : queueEntries) {
                    if (queue != null) {
                        Logger2.debug(TAG, "Each queue: " + queue);
                        // The first entry whose queueName matches and whose description is
                        // non-null supplies the label shown instead of the raw name.
                        if (queue.description != null && queue.queueName.equals(queueName)) {
                            queueName = queue.description;
                            break;
                        }
                    }
                }
            }
        } else {
            queueName = "";
        }

        Logger2.log("found queue name: ", queueName, TAG);
        if (statusView != null) {
            // The status icon is chosen by the same light-background test that updateTextColors
            // uses.
            int resId = CallActivity.isLightColor(getColor(2131100512))
                    ? 2131231122
                    : 2131231124;
            ImageSpan imageSpan = new ImageSpan(this, resId);
            SpannableString spannableString = new SpannableString("  "
                    + getString(2131952207) + " " + queueName);
            // The image span covers index 0 to 1, the first of the two leading spaces; the second
            // space separates the icon from the text.
            spannableString.setSpan(imageSpan, 0, 1, 0);
            statusView.setText(spannableString);
        }
    }
}
