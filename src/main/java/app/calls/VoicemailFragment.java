/*
 * Runs the voicemail screen. It holds three lists (new, saved and trash), selected by the static
 * voicemailType, and each list has its own adapter, paging flag and load state. It also holds a
 * MediaPlayer that plays one message at a time. VoicemailHelper fetches, started in onCreateView,
 * onResume and setUserVisibleHint, report back through onVoicemailUpdate and updateState; these
 * store the state for each folder and call refreshState, which switches between the list, the
 * empty view and the second refresh layout. For playback, playVoicemail resets and asynchronously
 * prepares a player, startPlayback requests audio focus and starts it, routeAudio picks the
 * output, and stopPlayback or onDestroy tear it down. Most of this state is static, so it outlives
 * any one instance until onDestroy resets it.
 */
package app.calls;

import androidx.recyclerview.widget.ListAdapter;

import logging.Logger2;

import app.validation.MimeValidator;

import app.text.StringFormatter;

import app.state.StateMapper;

import callcenter.CallStateObserver;

import android.app.ActivityManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.VoicemailListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import app.ui.SpinnerListener;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.receivers.BluetoothManager;

import app.dialogs.ClickAction;
import app.adapters.PreparedListener;
import app.adapters.VoicemailAdapter;
import app.belneno.VoicemailHelper;
import androidx.lifecycle.ViewModelProvider;
import app.dao.ContactPresenter;
import app.loading.LoadMoreListener;
import app.listeners.LinphoneManager;
import app.session.UserSession;
import app.session.VoicemailRecord;
import app.viewmodel.VoicemailViewModel;

public class VoicemailFragment extends Fragment implements LoadMoreListener, VoicemailListener, AbsListView.OnScrollListener {

    /**
     * Selected folder: 0 is new, 1 is saved, 2 is trash. Values outside that range are handled
     * differently by each method: getFolderName treats them as saved, refreshState and
     * onCreateView treat them as new, and loadData ignores them.
     */
    public static int voicemailType = 0;
    /**
     * Cleared by onVoicemailUpdate. While it is true, refreshState does not show the empty view
     * for the first two state ordinals.
     */
    public static boolean listLoading = false;
    /**
     * The three noMore flags mark a folder with no further pages, and loadData then skips paging
     * for that folder. onCreateView and onDestroy clear all three.
     */
    public static boolean noMoreSavedVoicemails = false;
    public static boolean noMoreNewVoicemails = false;
    /**
     * Load state for each folder, stored as StateMapper ids and changed only through updateState.
     * onDestroy resets each one to 1.
     */
    public static int newState = 1;
    public static int savedState = 1;
    public static int trashState = 1;
    public static boolean noMoreTrashVoicemails = false;
    /**
     * Shared instance. getInstance creates one lazily, and onResume and setUserVisibleHint
     * overwrite it with the fragment being shown.
     */
    public static VoicemailFragment instance;
    public static boolean userVisible = true;
    public static int pendingCounter = 0;
    /**
     * Reset to zero each time playVoicemail starts a new message.
     */
    public static int playbackPosition = 0;
    public String screenName = "";
    public LazyListView listView;
    public VoicemailAdapter newAdapter;
    public VoicemailAdapter savedAdapter;
    public VoicemailAdapter trashAdapter;
    public VoicemailViewModel viewModel;
    public SwipeRefreshLayout newRefreshLayout;
    public SwipeRefreshLayout savedRefreshLayout;
    public View emptyView;
    public View contentView;
    public MediaPlayer mediaPlayer;
    public ProgressBar progressBar;
    public ImageView playIcon;
    public TextView durationText;
    public TextView statusText;
    public TextView titleText;
    public RelativeLayout playerLayout;
    public RelativeLayout controlsLayout;
    public FloatingActionButton actionFab;
    public FloatingActionButton callFab;
    public FragmentActivity activity;
    public AudioManager audioManager;
    /**
     * Output route read by routeAudio and configureControls. It is 0 (Bluetooth) when a headset is
     * connected and 1 (speaker) otherwise, and it is re-read on resume and on visibility changes.
     */
    public int audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
    public boolean hideForward = false;
    public final VoicemailFragmentTask updateTask = new VoicemailFragmentTask(this, 5);
    public AudioFocusRequest audioFocusRequest;
    public final VoicemailProgressHandler mainHandler = new VoicemailProgressHandler(this, Looper.getMainLooper(), 5);
    public SeekBar seekBar;
    public String sourceName;
    /**
     * Playback flags. playVoicemail resets all of them, and stopPlayback and onDestroy also set
     * stopped.
     */
    public boolean preparing = false;
    public boolean prepared = false;
    public boolean completed = false;
    public boolean seeking = false;
    public boolean stopped = false;
    /**
     * Progress thread running VoicemailFragmentTask type 4, started by startPlayback.
     * stopPlayback, onDestroy and playVoicemail interrupt it and clear this reference.
     */
    public Thread playbackThread;
    public LinearLayout toolbarLayout;

    /**
     * Returns the shared instance, creating a new fragment if none has been set yet. onResume
     * later replaces it with the fragment actually shown.
     */
    public static VoicemailFragment getInstance() {
        if (instance == null) {
            instance = new VoicemailFragment();
        }
        return instance;
    }

    /**
     * Maps voicemailType to the folder path used by fetches. For example, 0 gives "vmail/new", 2
     * gives "trash", and 1 or any other value gives "vmail/save".
     */
    public static String getFolderName() {
        switch (voicemailType) {
            case 0:
                return "vmail/new";
            case 2:
                return "trash";
            default:
                return "vmail/save";
        }
    }

    /**
     * Applies audioRoute to the audio manager and updates the route icon when one is passed. If
     * the context is missing or MimeValidator rejects it, no route is chosen and only Bluetooth
     * SCO is started.
     */
    public static void routeAudio(VoicemailFragment fragment, ImageView imageView) {
        if (fragment.getContext() != null && MimeValidator.validate(fragment.getContext())) {
            // 0 routes to Bluetooth, 1 to the speaker, anything else to the earpiece
            switch (fragment.audioRoute) {
                case 0:
                    Logger2.debug("VoicemailFragment", "routing audio to Bluetooth");
                    BluetoothManager.getInstance().routeAudioToBluetooth();
                    if (imageView != null) {
                        imageView.setImageResource(2131231075);
                    }
                    break;
                case 1:
                    fragment.routeAudioToSpeaker(imageView);
                    break;
                default:
                    Logger2.debug("VoicemailFragment", "routing audio to earpiece");
                    fragment.audioManager.setMode(3);
                    fragment.audioManager.stopBluetoothSco();
                    fragment.audioManager.setBluetoothScoOn(false);
                    fragment.audioManager.setSpeakerphoneOn(false);
                    if (imageView != null) {
                        imageView.setImageResource(2131231075);
                    }
                    break;
            }
        } else {
            fragment.audioManager.startBluetoothSco();
        }
    }

    /**
     * Requests transient audio focus for speech. Only if focus is granted does it switch the play
     * icon, start the player, add the window flag and start the progress thread. A denied request
     * only logs the result and leaves the player untouched.
     */
    public static void startPlayback(VoicemailFragment fragment) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        // Built once and reused, so the abandon calls in stopPlayback and playVoicemail release
        // the same request object that was granted.
        if (fragment.audioFocusRequest == null) {
            fragment.audioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(new AudioFocusListener(0, fragment))
                            .build();
        }
        int result = fragment.audioManager.requestAudioFocus(fragment.audioFocusRequest);
        StringBuilder message = new StringBuilder("VoicemailFragment Audio focus requested: ");
        message.append(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied");
        Logger2.log(message.toString());
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            fragment.playIcon.setImageResource(2131231064);
            // A start failure, such as an IllegalStateException from a player that is not ready,
            // is only printed; the window flag and the progress thread below are still set up.
            try {
                fragment.mediaPlayer.start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            fragment.activity.getWindow().addFlags(128);
            // The null check means repeated starts keep the running thread instead of adding a
            // second one.
            if (fragment.playbackThread == null) {
                fragment.playbackThread = new Thread(new VoicemailFragmentTask(fragment, 4));
                fragment.playbackThread.start();
            }
        }

    }

    /**
     * Leaves call mode, stops Bluetooth SCO and enables the speakerphone. With a null imageView
     * only the audio route changes.
     */
    public final void routeAudioToSpeaker(ImageView imageView) {
        Logger2.debug("VoicemailFragment", "routing audio to speaker");
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
        this.audioManager.stopBluetoothSco();
        this.audioManager.setBluetoothScoOn(false);
        this.audioManager.setSpeakerphoneOn(true);
        if (imageView != null) {
            imageView.setImageResource(2131231076);
        }
    }

    /**
     * Returns the player row to its idle look, clears the window flag and stops the progress
     * thread. The player is released and audio focus abandoned only when no call is in progress,
     * so an active call's routing is not switched to the speaker.
     */
    public final void stopPlayback() {
        FragmentActivity activity;
        Window window;
        View view = this.contentView;
        configureControls(view);
        try {
            activity = this.activity;
            if (activity != null && (window = activity.getWindow()) != null) {
                window.clearFlags(128);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // While a call is active, the player is neither reset nor released here.
        if (LinphoneManager.getInstance().core.getCallsNb() == 0) {

            try {
                MediaPlayer mediaPlayer = this.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (this.audioFocusRequest != null) {
                // The speaker route is restored before focus is given up.
                routeAudioToSpeaker(null);
                Logger2.debug("VoicemailFragment", "Abandoning audio focus for voicemail, granted: " + (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest) ? "true" : "false"));
            }
        }

        // The stop flag and the thread teardown run whether or not a call kept the player alive.
        this.stopped = true;
        if (this.playbackThread != null) {
            this.playbackThread.interrupt();
            this.playbackThread = null;
        }

        View view2 = this.listView;
        if (view2 != null) {
            // Posted to the list view, so list task 6 runs later on the UI thread's queue rather
            // than inside this method.
            view2.post(new VoicemailFragmentTask(this, 6));
        }

    }

    /**
     * Puts a player row back into its idle layout. It hides and shows fixed child views, makes the
     * status text single-line and not clickable, picks the volume icon from audioRoute (1 gets the
     * speaker icon, anything else the other icon), and changes the time text's layout rules. It
     * does nothing for a null view or one without the first child, so it can be called with
     * contentView before any row is bound.
     */
    public final void configureControls(View view) {
        if (!(view == null || view.findViewById(2131363589) == null)) {
            view.findViewById(2131363589).setVisibility(View.GONE);
            view.findViewById(2131363594).setVisibility(View.VISIBLE);
            view.findViewById(2131363588).setVisibility(View.VISIBLE);
            view.findViewById(2131363603).setVisibility(View.GONE);
            view.findViewById(2131363604).setClickable(false);
            TextView statusTextView = (TextView) view.findViewById(2131363604);
            statusTextView.setMaxLines(1);
            if (this.audioRoute == 1) {
                Logger2.debug("VoicemailFragment", "volume_up");
                ((ImageView) view.findViewById(2131363599)).setImageResource(2131231076);
            } else {
                Logger2.debug("VoicemailFragment", "volume_down");
                ((ImageView) view.findViewById(2131363599)).setImageResource(2131231075);
            }

            TextView timeText = (TextView) view.findViewById(2131363596);
            // The cast requires the time text's parent to be a RelativeLayout. The params are
            // edited in place and then set again so the view lays itself out with the new rules.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeText.getLayoutParams();
            layoutParams.removeRule(21);
            layoutParams.addRule(16, view.findViewById(2131363594).getId());
            timeText.setLayoutParams(layoutParams);
        }

    }

    /**
     * Callback for a finished fetch. It stops the spinner on both refresh layouts, posts list task
     * 0 to the list view, and records state id 3 for the given folder through updateState.
     */
    public final void onVoicemailUpdate(int state) {
        Logger2.debug("VoicemailFragment", "onUpdate, voicemailType: " + state);
        listLoading = false;
        SwipeRefreshLayout swipeRefreshLayout = this.newRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        SwipeRefreshLayout swipeRefreshLayout2 = this.savedRefreshLayout;
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setRefreshing(false);
        }

        View view = this.listView;
        if (view != null) {
            view.post(new VoicemailFragmentTask(this, 0));
        }

        updateState(state, 3);
    }

    /**
     * Stores a load state for one folder (0 new, 1 saved, 2 trash, any other value treated as new)
     * and refreshes the UI only when the value changes. For example, a second updateState(1, 3)
     * after savedState is already 3 only updates the call button.
     */
    public final void updateState(int state, int stateMapId) {
        Logger2.debug("VoicemailFragment", "updateState: type: " + state + " State: " + StringFormatter.stateName(stateMapId));
        // Call button visibility is refreshed on every call, even when no state changes.
        updateCallButton();

        switch (state) {
            case 0:
                Logger2.debug("VoicemailFragment", "new voicemail, updateState, voicemailType: " + state + ", new state: " + StringFormatter.stateName(stateMapId));
                if (newState != stateMapId) {
                    newState = stateMapId;
                    refreshState();
                }
                return;
            case 1:
                Logger2.debug("VoicemailFragment", "saved voicemail, updateState, voicemailType: " + state + ", new state: " + StringFormatter.stateName(stateMapId));
                if (savedState != stateMapId) {
                    savedState = stateMapId;
                    refreshState();
                }
                return;
            case 2:
                Logger2.debug("VoicemailFragment", "trash voicemail, updateState, voicemailType: " + state + ", new state: " + StringFormatter.stateName(stateMapId));
                if (trashState != stateMapId) {
                    trashState = stateMapId;
                    refreshState();
                }
                return;
            default:
                Logger2.debug("VoicemailFragment", "new voicemail, updateState, voicemailType: " + state + ", new state: " + StringFormatter.stateName(stateMapId));
                if (newState != stateMapId) {
                    newState = stateMapId;
                    refreshState();
                }
                return;
        }
    }

    /**
     * Shows the call button while CallActivity is running or the core reports a call, and hides it
     * otherwise. It does nothing before onCreateView has found the button.
     */
    public final void updateCallButton() {
        if (this.callFab == null) {
            return;
        }

        if (CallActivity.isRunning || LinphoneManager.getInstance().core.inCall()) {
            this.callFab.setVisibility(View.VISIBLE);
        } else {
            this.callFab.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the state and adapter of the selected folder and switches on StateMapper.ordinal of
     * that state. Ordinals 0 and 1 hide both lists and show the empty view unless a load is in
     * progress. Ordinal 2 shows the list when the adapter has items and otherwise the second
     * refresh layout. Ordinal 3 and any other value leave visibility as it is.
     */
    public final void refreshState() {
        ListAdapter itemListAdapter;
        int state;
        Logger2.debug("VoicemailFragment", "refreshStateUI");
        // Runs only once onCreateView has assigned the list, the second refresh layout and the
        // empty view.
        if (!(this.listView == null || this.savedRefreshLayout == null || this.emptyView == null)) {
            switch (voicemailType) {
                case 1:
                    state = savedState;
                    itemListAdapter = this.savedAdapter;
                    break;
                case 2:
                    state = trashState;
                    itemListAdapter = this.trashAdapter;
                    break;
                default:
                    state = newState;
                    itemListAdapter = this.newAdapter;
                    break;
            }

            switch (StateMapper.ordinal(state)) {
                case 0:
                case 1:
                    this.newRefreshLayout.setVisibility(View.GONE);
                    this.listView.setVisibility(View.GONE);
                    this.savedRefreshLayout.setVisibility(View.GONE);
                    // While listLoading is true, the empty view keeps whatever visibility it had.
                    if (!listLoading) {
                        this.emptyView.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
                case 2:
                    if (itemListAdapter.getItemCount() > 0) {
                        this.newRefreshLayout.setVisibility(View.VISIBLE);
                        this.listView.setVisibility(View.VISIBLE);
                        this.savedRefreshLayout.setVisibility(View.GONE);
                    } else {
                        this.newRefreshLayout.setVisibility(View.GONE);
                        this.listView.setVisibility(View.GONE);
                        this.savedRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    this.emptyView.setVisibility(View.GONE);
                    break;
                case 3:
                    break;
            }
        }
    }

    /**
     * When an activity is attached, builds the three adapters with the hide-forward setting, gets
     * the view model, clears its store on the background executor and observes the voicemail data.
     * It then always enables the options menu, creates a MediaPlayer, and caches the audio manager
     * and the activity.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getActivity() != null) {
            this.hideForward = UserSession.getBoolConfig(requireContext(), "PORTAL_USERS_VMAIL_HIDE_FORWARD", false);
            this.newAdapter = new VoicemailAdapter(getActivity(), new ArrayList<>(), this,
                    this.hideForward);
            this.savedAdapter = new VoicemailAdapter(getActivity(), new ArrayList<>(), this,
                    this.hideForward);
            this.trashAdapter = new VoicemailAdapter(getActivity(), new ArrayList<>(), this,
                    this.hideForward);
            VoicemailViewModel viewModel = (VoicemailViewModel) new ViewModelProvider(this).get(VoicemailViewModel.class);
            this.viewModel = viewModel;
            com.google.gson.internal.e_2 storeHolder = viewModel.store;
            Executor executor = LinphoneActivity.backgroundExecutor;
            ContactPresenter store = (ContactPresenter) storeHolder.b;
            executor.execute(new app.dao.ClearTableTask(29, store));
            this.viewModel.voicemails.observe(this, new CallStateObserver(5, this));
        }

        screenName = "New";
        this.setHasOptionsMenu(true);
        // This player is replaced by playVoicemail for each message it plays.
        mediaPlayer = new MediaPlayer();
        this.audioManager = (AudioManager) getContext().getSystemService("audio");
        this.activity = getActivity();
    }

    /**
     * Inflates the layout, wires the list and both refresh layouts, and binds the selected
     * folder's adapter and title. It then sends a count request for new voicemails and starts a
     * first fetch of all three folders, marking each with state 2, before hooking up the two
     * buttons.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View inflate = inflater.inflate(2131558570, container, false);
        this.newRefreshLayout = inflate.findViewById(2131363607);
        LazyListView listView = inflate.findViewById(2131363608);
        this.listView = listView;
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.listView.setHasFixedSize(true);

        // The item view cache scales with device memory at ten views per whole GiB of total RAM.
        // For example, 3.7 GiB truncates to 3 and gives 30, and under 1 GiB gives 0. If the memory
        // lookup throws, the value stays 40.
        int i = 40;
        LazyListView listView2 = this.listView;
        try {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            i = (int) (memoryInfo.totalMem / Math.pow(1024.0d, 3.0d)) * 10;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        listView2.setItemViewCacheSize(i);

        this.listView.setFragmentType(1);
        this.emptyView = inflate.findViewById(2131363635);
        this.savedRefreshLayout = inflate.findViewById(2131363633);
        this.titleText = inflate.findViewById(2131363634);
        // One callback object serves both refresh layouts, so a pull on either starts the same
        // refresh.
        RefreshCallback callback = new RefreshCallback(this);
        this.newRefreshLayout.setOnRefreshListener(callback);
        this.savedRefreshLayout.setOnRefreshListener(callback);

        switch (voicemailType) {
            case 1:
                this.listView.setAdapter(savedAdapter);
                titleText.setText(2131952501);
                break;
            case 2:
                this.listView.setAdapter(trashAdapter);
                titleText.setText(2131952502);
                break;
            default:
                this.listView.setAdapter(newAdapter);
                titleText.setText(2131952500);
                break;
        }

        this.listView.setListener(this);

        updateState(voicemailType, 2);
        // Count request for the new folder. Three separate RefreshCallback instances are passed as
        // the request's handlers.
        HashMap hashMap = new HashMap();
        hashMap.put("object", "voicemail");
        hashMap.put("action", "count");
        hashMap.put("user", UserSession.getUser());
        hashMap.put("domain", UserSession.getDomain());
        hashMap.put("type", "vmail/new");
        hashMap.put("format", "json");
        VolleyUtility.sendRequest(getContext(), UserSession.instance.baseUrl, hashMap, new RefreshCallback(this), new RefreshCallback(this), new RefreshCallback(this));

        // The paging flags are cleared so the fresh fetches below can page again.
        noMoreTrashVoicemails = false;
        noMoreSavedVoicemails = false;
        noMoreNewVoicemails = false;

        // Each folder is fetched and then marked with state 2. updateState refreshes the UI only
        // if that folder's state actually changed.
        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/new", "false");
        updateState(0, 2);


        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/save", "false");
        updateState(1, 2);

        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "trash", "false");
        updateState(2, 2);

        this.actionFab = inflate.findViewById(2131362465);
        this.callFab = inflate.findViewById(2131362463);
        this.actionFab.setOnClickListener(new ClickAction(19, new HomeMenuClickListener(this, 0)));
        this.callFab.setOnClickListener(new HomeMenuClickListener(this, 1));

        return inflate;
    }

    /**
     * Resets every static selection, paging flag and state to its initial value, so a later
     * instance starts on the new folder with state 1. It also releases the player, stops the
     * progress thread, clears the window flag and hides both buttons. Unlike stopPlayback, it
     * releases the player without checking for an active call.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        voicemailType = 0;
        noMoreNewVoicemails = false;
        noMoreSavedVoicemails = false;
        noMoreTrashVoicemails = false;
        trashState = 1;
        newState = 1;
        savedState = 1;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.stopped = true;
        if (this.playbackThread != null) {
            this.playbackThread.interrupt();
            this.playbackThread = null;
        }

        this.activity.getWindow().clearFlags(128);
        FloatingActionButton actionFab = this.actionFab;
        if (actionFab != null) {
            actionFab.setVisibility(View.GONE);
        }

        FloatingActionButton callFab = this.callFab;
        if (callFab != null) {
            callFab.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Marks the screen hidden, stops playback and removes this fragment's callback from the
     * activity. onResume installs a new one.
     */
    @Override
    public final void onPause() {
        super.onPause();

        userVisible = false;
        this.stopPlayback();
        ((LinphoneActivity) this.requireActivity()).fragmentCallback = null;
    }

    /**
     * Re-reads the audio route, refreshes the tab, toolbar and spinner, fetches the first page of
     * every folder, becomes the shared instance and installs a new activity callback.
     */
    @Override
    public final void onResume() {
        super.onResume();

        audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
        Logger2.info("VoicemailFragment", "Setting screen name: " + screenName + " Contacts");
        this.setupSpinner();
        ((LinphoneActivity) getActivity()).updateToolbar();
        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/new", "false");
        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/save", "false");
        VoicemailHelper.getInstance().fetchVoicemails(getContext(), "trash", "false");
        userVisible = true;
        instance = this;
        // The second setupSpinner call re-applies the listener and selection after the fetches
        // have been started.
        this.setupSpinner();
        this.updateCallButton();
        ((LinphoneActivity) this.requireActivity()).fragmentCallback = new com.google.gson.internal.f_2(11, this);
    }

    /**
     * Shows the voicemail tab, then, if an activity is attached, shows the toolbar spinner and
     * binds it to this fragment with voicemailType as the selected position.
     */
    public final void setupSpinner() {
        if (TabFragment.getInstance() != null) {
            TabFragment.getInstance().showVoicemailTab();
        }

        if (this.getActivity() != null) {
            ((LinphoneActivity) requireActivity()).showToolbarSpinner();
            CustomSpinner spin = getActivity().findViewById(2131362971);
            spin.setListener(new SpinnerListener(4, this));
            // The selection is the folder index, so spinner positions line up with 0 new, 1 saved
            // and 2 trash.
            spin.setSelection(voicemailType);
        }
    }

    /**
     * Both scroll callbacks are required by the interface and do nothing here.
     */
    @Override
    public final void onScroll(AbsListView view, int i, int i2, int i3) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int i) {
    }

    /**
     * Resets the playback flags and position, then tears down any previous player, audio focus and
     * progress thread. It creates a new player for the record's URL, sets the prepared and
     * completion listeners and the audio attributes, and prepares the player asynchronously. An
     * exception up to setDataSource is printed, and the method returns without preparing.
     */
    public final void playVoicemail(VoicemailRecord voicemailRecord) {
        this.preparing = false;
        this.prepared = false;
        this.completed = false;
        this.seeking = false;
        this.stopped = false;
        playbackPosition = 0;
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            if (this.audioFocusRequest != null) {
                // The speaker route is restored only when no call is active, but focus is
                // abandoned either way.
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    routeAudioToSpeaker(null);
                }
                Logger2.debug("VoicemailFragment", "Abandoning audio focus for voicemail, granted: " + (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest) ? "true" : "false"));
            }

            if (this.playbackThread != null) {
                this.playbackThread.interrupt();
                this.playbackThread = null;
            }

            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(voicemailRecord.url);
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        this.mediaPlayer.setOnPreparedListener(new PreparedListener(1, this));
        this.mediaPlayer.setOnCompletionListener(new CompletionListener(this, voicemailRecord));
        // These attributes match the focus request in startPlayback: voice communication usage
        // with speech content.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        this.mediaPlayer.setAudioAttributes(audioAttributes);
        // prepareAsync returns at once; the PreparedListener is called when the stream is ready.
        this.mediaPlayer.prepareAsync();
    }

    /**
     * Re-reads the audio route on every hint and sets userVisible to match it. When the fragment
     * becomes visible, it also refreshes the spinner and toolbar, becomes the shared instance and
     * fetches the first page of all three folders, much like onResume.
     */
    @Override
    public final void setUserVisibleHint(boolean state) {
        super.setUserVisibleHint(state);
        audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
        if (state) {
            Logger2.info("VoicemailFragment", "Setting screen name: " + screenName + " Contacts");
            this.setupSpinner();
            ((LinphoneActivity) getActivity()).updateToolbar();
            instance = this;
            VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/new", "false");
            VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/save", "false");
            VoicemailHelper.getInstance().fetchVoicemails(getContext(), "trash", "false");
        }

        userVisible = state;
    }

    /**
     * Loads the next page of the selected folder unless that folder's noMore flag is set. It posts
     * the matching list task (1 new, 2 saved, 3 trash) to the list view and fetches with the
     * paging argument "true". Any other voicemailType does nothing.
     */
    @Override
    public final void loadData() {
        Logger2.debug("VoicemailFragment", "loadData called. noMoreNewVoicemails: " + noMoreNewVoicemails + " noMoreSavedVoicemails: " + noMoreSavedVoicemails);
        LazyListView lazyListView;
        switch (voicemailType) {
            case 0:
                this.newAdapter.getItemCount();
                if (!noMoreNewVoicemails) {
                    lazyListView = this.listView;
                    if (lazyListView != null) {
                        lazyListView.post(new VoicemailFragmentTask(this, 1));
                    }
                    VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/new", "true");
                    break;
                }
                break;
            case 1:
                this.savedAdapter.getItemCount();
                if (!noMoreSavedVoicemails) {
                    lazyListView = this.listView;
                    if (lazyListView != null) {
                        lazyListView.post(new VoicemailFragmentTask(this, 2));
                    }
                    VoicemailHelper.getInstance().fetchVoicemails(getContext(), "vmail/save", "true");
                    break;
                }
                break;
            case 2:
                this.trashAdapter.getItemCount();
                if (!noMoreTrashVoicemails) {
                    lazyListView = this.listView;
                    if (lazyListView != null) {
                        lazyListView.post(new VoicemailFragmentTask(this, 3));
                    }
                    VoicemailHelper.getInstance().fetchVoicemails(getContext(), "trash", "true");
                    break;
                }
                break;
        }
    }

}
