package com.lanralin.snapmobileandroid.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.LinphoneManager;
import app.session.UserSession;
import app.settings.MeetingWebViewClient;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;

import org.linphone.core.Core;

import videomodels.MeetingParticipant;
import videomodels.VideoMeeting;

/**
 * The in-meeting screen: the meeting's web page (signed in with the stored JWT) and the SIP call to
 * the meeting's video bridge, which MeetingWebViewClient starts when the page starts loading.
 * Started by the join button of FragmentJoinMeetingPreview with the extras "video_meeting",
 * "camera_enabled", "speaker_enabled" and "audio_route".
 */
public class MeetingActivity extends AppCompatActivity {
    public static final String EXTRA_MEETING = "video_meeting";
    public static final String EXTRA_CAMERA = "camera_enabled";
    public static final String EXTRA_SPEAKER = "speaker_enabled";
    public static final String EXTRA_AUDIO_ROUTE = "audio_route";

    public static MeetingActivity instance;
    /**
     * SIP address of the current meeting's video bridge.
     */
    public static String meetingAddress;

    public VideoMeeting meeting;
    public String meetingUrl;
    public String cookieUrl;
    public String jwtToken;
    public String jwtCookie;
    public boolean callInitiated = false;
    public boolean isChatVisible = false;
    public boolean isChatOpen = false;
    public final ArrayList<MeetingParticipant> participants = new ArrayList<>();
    public SpeakerListener speakerListener;
    public MessageListener messageListener;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Told when a participant starts or stops speaking.
     */
    public interface SpeakerListener {
        void onActiveSpeaker(MeetingParticipant participant);
    }

    /**
     * Told of each in-meeting chat message while the chat is not shown.
     */
    public interface MessageListener {
        void onMessage(ChatMessage message);
    }

    public static boolean isInMeeting() {
        return instance != null;
    }

    /**
     * The participant whose number or user (before any "@") matches the address's, or null.
     */
    public static MeetingParticipant findParticipant(MeetingActivity activity, String address) {
        if (activity == null || address == null) {
            return null;
        }
        String user = address.contains("@") ? address.substring(0, address.indexOf("@")) : address;
        user = user.replace("sip:", "");
        for (MeetingParticipant participant : activity.participants) {
            String detail = participant.detail.contains("@") ? participant.detail.substring(0, participant.detail.indexOf("@")) : participant.detail;
            if (!user.isEmpty() && (user.equals(detail) || user.equals(participant.tag))) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Loads the meeting page, sending the JWT as bearer token when there is one.
     */
    public static void loadMeeting(MeetingActivity activity) {
        HashMap<String, String> headers = new HashMap<>();
        if (activity.jwtToken != null && !activity.jwtToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + activity.jwtToken);
        }
        Logger2.debug("MeetingActivityDebug", "Loading meeting page " + activity.meetingUrl);
        activity.webView.loadUrl(activity.meetingUrl, headers);
    }

    /**
     * Shows the progress bar while the page loads or the bridge call is not yet set up.
     */
    public static void refreshLoadingState(MeetingActivity activity) {
        if (activity.progressBar == null || activity.webView == null) {
            return;
        }
        boolean loading = activity.webView.getProgress() < 100;
        activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Records whether the bridge call is up, then refreshes the loading state.
     */
    public final void updateState(boolean connected) {
        callInitiated = connected;
        refreshLoadingState(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        instance = this;

        meeting = (VideoMeeting) getIntent().getSerializableExtra(EXTRA_MEETING);
        boolean cameraEnabled = getIntent().getBooleanExtra(EXTRA_CAMERA, false);
        boolean speakerEnabled = getIntent().getBooleanExtra(EXTRA_SPEAKER, false);
        int audioRoute = getIntent().getIntExtra(EXTRA_AUDIO_ROUTE, 1);

        Toolbar toolbar = findViewById(R.id.meeting_toolbar);
        toolbar.setTitle(meeting != null ? meeting.getName() : "");
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(v -> finish());

        String meetingId = meeting != null ? meeting.meetingId : "";
        meetingAddress = "sip:" + meetingId + ".video.bridge@conference-bridge." + UserSession.getDomain();
        participants.clear();
        if (meeting != null && meeting.participants != null) {
            participants.addAll(meeting.participants);
        }
        String pageUrl = meeting != null && meeting.url != null && !meeting.url.isEmpty()
                ? meeting.url : UserSession.instance.baseUrl + "video/meetings/" + meetingId;
        meetingUrl = Uri.parse(pageUrl).buildUpon()
                .appendQueryParameter("video", cameraEnabled ? "on" : "off")
                .appendQueryParameter("audio", speakerEnabled ? "on" : "off")
                .build().toString();
        Uri parsed = Uri.parse(meetingUrl);
        cookieUrl = parsed.getScheme() + "://" + parsed.getAuthority();

        // The preview's choices: speaker, or earpiece/headset when the route is not the speaker.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerEnabled && audioRoute == 1);
        }

        progressBar = findViewById(R.id.meeting_progress);
        webView = findViewById(R.id.meeting_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new MeetingWebViewClient(1, this));

        jwtToken = SharedPreferencesUtility.getJwtKey(this);
        loadMeeting(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // Leaving the screen leaves the meeting: the bridge call ends.
        Core core = LinphoneManager.getCoreOrNull();
        if (callInitiated && core != null) {
            core.terminateAllCalls();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
