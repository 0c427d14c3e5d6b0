/*
 * Builds the call center screen: a two-tab pager, a call button and a secondary button, and a
 * bottom sheet of agent-status buttons. It also keeps the host activity's agent status chip in
 * step with queue data. onCreate loads queues and daily stats through the activity-scoped
 * CallCenterViewModel and attaches three CallCenterObserver instances. onCreateView builds the
 * views and wires CallCenterClickListener codes 0 to 10. The fields online, statusMessage, resumed
 * and ignoreCount are state shared with those observers and listeners. isKnownStatus decides
 * whether a status message from the session or from an update is applied.
 */
package callcenter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.R;

import app.listeners.LinphoneManager;

import app.dialogs.ClickAction;

import app.session.UserSession;

import app.snackbar.ActionClickListener;

import queue.adapters.CallCenterPagerAdapter;

import callbacks.PageChangeCallback;

import com.lanralin.snapmobileandroid.fragments.TabSelectionListener;

import logging.Logger2;

import viewmodels.CallCenterViewModel;

import data.QueueDataSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public class CallCenterFragment extends Fragment {
    /**
     * Set by getInstance on its first call; getInstance returns this same object afterwards.
     */
    public static CallCenterFragment instance = null;
    public FloatingActionButton fabCall, fabSecondary;
    public BottomSheetDialog bottomSheet;
    /**
     * Stays true while updateStats sees active sessions, so that daily stats are fetched once when
     * the count falls back to zero.
     */
    public boolean dailyStatsPending = false;
    public TabLayout tabLayout;
    public CallCenterViewModel viewModel;
    public ViewPager2 viewPager;
    /**
     * True only from the end of onResume until onPause; observer kind 2 hides the chip while this
     * is false.
     */
    public boolean resumed = false;
    /**
     * Number of upcoming changeQueueStatus calls to skip; each skipped call lowers it by one.
     */
    public int ignoreCount = 0;
    public NestedScrollView sheetContent;
    /**
     * Last availability value delivered to observer kind 0, and false until the first one arrives.
     * It decides which sheet button is shown first and the label used for an empty message.
     */
    public boolean online;
    /**
     * Message copied from UserSession in onViewCreated; observer kind 0 acts on it once and then
     * sets it back to null.
     */
    public String statusMessage = null;

    public static CallCenterFragment getInstance() {
        if (instance == null) {
            instance = new CallCenterFragment();
        }
        return instance;
    }

    /**
     * Static so the observer can call it with the fragment passed in. Unknown messages are
     * dropped. For a known message the chip text gets the Logger2.format result, while
     * UserSession.instance.message keeps the raw message, and only if the chip view exists.
     */
    public static void setChipMessage(CallCenterFragment fragment, String message) {
        if (fragment.isKnownStatus(message)) {
            FragmentActivity activity = fragment.requireActivity();
            // The chip belongs to the host activity's layout, not to this fragment's views, so it
            // can be missing and is checked for null.
            View customLayout = (LinearLayout) ((LinphoneActivity) activity).findViewById(R.id.agent_chip);
            if (customLayout != null) {
                TextView txtView = customLayout.findViewById(R.id.agent_text);
                txtView.setText(Logger2.format(message));
                // Padding values are in raw pixels.
                txtView.setPadding(8, 2, 8, 2);
                UserSession.instance.message = message;
            }
        }
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The provider is scoped to the activity, so other fragments of the same activity get this
        // same view model and its repositories.
        this.viewModel = (CallCenterViewModel) new ViewModelProvider(requireActivity()).get(CallCenterViewModel.class);
        // The forced load, the queue refresh and the daily stats fetch all start before any
        // observer is attached.
        this.viewModel.queueRepository.load(requireContext(), true);
        this.viewModel.refreshQueues(requireContext());
        viewModel.statsRepository.fetchDailyStats(requireContext());
        ((LiveData) ((QueueDataSource) viewModel.queueRepository.source).availability).observe(this, new CallCenterObserver(this, 0));
        ((LiveData) ((QueueDataSource) viewModel.queueRepository.source).statusMessage).observe(this, new CallCenterObserver(this, 1));
        // Along with the two observers above, this attaches kinds 0 (availability), 1 (status
        // message) and 2 (queue list). They are tied to the fragment's own lifecycle, so they stay
        // registered across view recreation until onDestroy.
        viewModel.queueRepository.getQueues().observe(this, new CallCenterObserver(this, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Layout and view IDs are raw resource integers. The view is inflated without attaching to
        // the container, as onCreateView must return an unattached view.
        View inflatedView = layoutInflater.inflate(2131558537, viewGroup, false);
        this.tabLayout = (TabLayout) inflatedView.findViewById(2131363410);
        this.viewPager = (ViewPager2) inflatedView.findViewById(2131363572);
        // Looked up now but used only at the end, to wire the chip click if the chip exists.
        View agentStatusContainer = (LinearLayout) ((LinphoneActivity) requireActivity()).findViewById(R.id.agent_chip);
        ViewPager2 pager = this.viewPager;
        // An offscreen limit of 2 keeps both tab pages alive. Swiping is disabled, so pages change
        // only through the tab listener and callback. The pager does not save its own view state.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new CallCenterPagerAdapter(getChildFragmentManager(), getLifecycle()));
        pager.setUserInputEnabled(false);
        PageChangeCallback pageChangeCallback = new PageChangeCallback(2, this);
        pager.registerOnPageChangeCallback(pageChangeCallback);
        pager.setSaveEnabled(false);
        TabLayout tabBar = this.tabLayout;
        tabBar.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), 2131100512));
        // Tabs are added in order: calls first, callbacks second.
        TabLayout.Tab newTab = tabBar.newTab();
        newTab.setText(getString(R.string.label_calls));
        tabBar.addTab(newTab);
        newTab = tabBar.newTab();
        newTab.setText(getString(R.string.label_callbacks));
        tabBar.addTab(newTab);
        tabBar.addOnTabSelectedListener(new TabSelectionListener(1, this));
        this.fabSecondary = (FloatingActionButton) inflatedView.findViewById(2131362465);
        this.fabCall = (FloatingActionButton) inflatedView.findViewById(2131362463);
        // The call button uses code 0 directly, while the secondary button's code 1 listener is
        // wrapped in ClickAction with 19.
        this.fabCall.setOnClickListener(new CallCenterClickListener(this, 0));
        this.fabSecondary.setOnClickListener(new ClickAction(19, new CallCenterClickListener(this, 1)));
        // The sheet layout is inflated with no parent and becomes the dialog content.
        // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
        sheetContent = (NestedScrollView) getLayoutInflater().inflate(2131558746, (ViewGroup) null);
        this.bottomSheet = new BottomSheetDialog(requireContext());
        this.bottomSheet.setContentView(this.sheetContent);
        Window window = this.bottomSheet.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(80);
        View onButton = (LinearLayout) sheetContent.findViewById(R.id.on_duty_button);
        View offButton = (LinearLayout) sheetContent.findViewById(R.id.off_duty_button);
        View lunchButton = (LinearLayout) sheetContent.findViewById(R.id.lunch_button);
        View breakButton = (LinearLayout) sheetContent.findViewById(R.id.break_button);
        View aftercallButton = (LinearLayout) sheetContent.findViewById(R.id.aftercall_button);
        View meetingButton = (LinearLayout) sheetContent.findViewById(R.id.meeting_button);
        View restroomButton = (LinearLayout) sheetContent.findViewById(R.id.restroom_button);
        View workButton = (LinearLayout) sheetContent.findViewById(R.id.working_remotely_button);
        View teambreakButton = (LinearLayout) sheetContent.findViewById(R.id.team_break_button);

        // call center status buttons first state
        if (!online) {
            // online is read once, when the view is created, so the choice reflects the last
            // availability delivered before this point, or false if none arrived yet.
            // off_duty_button, shown while offline, carries code 3, which draws the online icon.
            offButton.setVisibility(View.VISIBLE);
            onButton.setVisibility(View.GONE);
        } else {
            offButton.setVisibility(View.GONE);
            onButton.setVisibility(View.VISIBLE);
        }

        // Codes 2 to 10 follow the button order on the sheet; each click sends its status and
        // closes the sheet.
        onButton.setOnClickListener(new CallCenterClickListener(this, 2));
        offButton.setOnClickListener(new CallCenterClickListener(this, 3));
        lunchButton.setOnClickListener(new CallCenterClickListener(this, 4));
        breakButton.setOnClickListener(new CallCenterClickListener(this, 5));
        aftercallButton.setOnClickListener(new CallCenterClickListener(this, 6));
        meetingButton.setOnClickListener(new CallCenterClickListener(this, 7));
        restroomButton.setOnClickListener(new CallCenterClickListener(this, 8));
        workButton.setOnClickListener(new CallCenterClickListener(this, 9));
        teambreakButton.setOnClickListener(new CallCenterClickListener(this, 10));

        // Statuses are reloaded only while attached; otherwise whatever UserSession already holds
        // is used.
        if (getContext() != null) {
            UserSession.loadCallQueueStatuses(getContext());
        }
        // strip duplicate values from the status list
        ArrayList<String> statuses = UserSession.callQueueStatuses;
        Set<String> strings = new LinkedHashSet<>(statuses);
        statuses.clear();
        statuses.addAll(strings);

        // The entry at index i fills slot i + 1, and there are only eight slots, so entries past
        // index 7 are ignored. A null entry leaves its slot untouched without shifting the others:
        // a null at index 0 skips custom_1 while index 1 still fills custom_2.
        for (int i = 0; i < statuses.size(); i++) {
            String customStatus = statuses.get(i);
            if (customStatus != null)
                switch (i + 1) {
                    case 1:
                        LinearLayout customOne = (LinearLayout) sheetContent.findViewById(R.id.custom_1);
                        TextView customTxtOne = customOne.findViewById(R.id.custom_text_1);
                        showCustomStatus(customStatus, customOne, customTxtOne);
                        break;
                    case 2:
                        LinearLayout customTwo = (LinearLayout) sheetContent.findViewById(R.id.custom_2);
                        TextView customTxtTwo = customTwo.findViewById(R.id.custom_text_2);
                        showCustomStatus(customStatus, customTwo, customTxtTwo);
                        break;
                    case 3:
                        LinearLayout customThree = (LinearLayout) sheetContent.findViewById(R.id.custom_3);
                        TextView customTxtThree = customThree.findViewById(R.id.custom_text_3);
                        showCustomStatus(customStatus, customThree, customTxtThree);
                        break;
                    case 4:
                        LinearLayout customFour = (LinearLayout) sheetContent.findViewById(R.id.custom_4);
                        TextView customTxtFour = customFour.findViewById(R.id.custom_text_4);
                        showCustomStatus(customStatus, customFour, customTxtFour);
                        break;
                    case 5:
                        LinearLayout customFive = (LinearLayout) sheetContent.findViewById(R.id.custom_5);
                        TextView customTxtFive = customFive.findViewById(R.id.custom_text_5);
                        showCustomStatus(customStatus, customFive, customTxtFive);
                        break;
                    case 6:
                        LinearLayout customSix = (LinearLayout) sheetContent.findViewById(R.id.custom_6);
                        TextView customTxtSix = customSix.findViewById(R.id.custom_text_6);
                        showCustomStatus(customStatus, customSix, customTxtSix);
                        break;
                    case 7:
                        LinearLayout customSeven = (LinearLayout) sheetContent.findViewById(R.id.custom_7);
                        TextView customTxtSeven = customSeven.findViewById(R.id.custom_text_7);
                        showCustomStatus(customStatus, customSeven, customTxtSeven);
                        break;
                    case 8:
                        LinearLayout customEight = (LinearLayout) sheetContent.findViewById(R.id.custom_8);
                        TextView customTxtEight = customEight.findViewById(R.id.custom_text_8);
                        showCustomStatus(customStatus, customEight, customTxtEight);
                        break;
                }
        }
        // The chip click hands this fragment to ClickAction with 5; nothing is wired when the
        // activity has no chip.
        if (agentStatusContainer != null) {
            agentStatusContainer.setOnClickListener(new ClickAction(5, this));
        }
        return inflatedView;
    }

    /**
     * Fills one custom slot: the text is set, the slot made visible, and its click passes the same
     * status string to ActionClickListener with code 1.
     */
    public final void showCustomStatus(final String customStatus, final LinearLayout customContainer, final TextView textView) {
        Log.d("SMA-1892", "showCustomStatus: " + customStatus);
        textView.setText(customStatus);
        customContainer.setVisibility(View.VISIBLE);

        customContainer.setOnClickListener(new ActionClickListener(this, 1, customStatus));
    }

    /**
     * fabCall is null until onCreateView has run. The button shows while CallActivity is running
     * or the core reports a call in progress, and is hidden otherwise.
     */
    public final void updateCallButton() {
        if (fabCall == null) {
            return;
        }
        if (CallActivity.isRunning || LinphoneManager.getInstance().core.inCall()) {
            fabCall.setVisibility(View.VISIBLE);
        } else {
            fabCall.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        // The button reference is kept after destroy; only its visibility changes.
        super.onDestroy();
        FloatingActionButton floatingActionButton = this.fabSecondary;
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        // resumed is cleared first, then the activity's nodeUpdateListener is dropped so the
        // activity no longer holds this fragment while it is paused.
        this.resumed = false;
        ((LinphoneActivity) requireActivity()).nodeUpdateListener = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Toolbar and chip setup share one try block. A failure, such as a host that is not a
        // LinphoneActivity, is logged and the rest of onResume still runs. A null or empty queue
        // list hides the chip.
        try {
            ((LinphoneActivity) requireActivity()).setToolbarTitle(getString(R.string.call_center));
            if (((LiveData) ((QueueDataSource) viewModel.queueRepository.source).queues).getValue() != null && ((List) ((LiveData) ((QueueDataSource) viewModel.queueRepository.source).queues).getValue()).size() > 0) {
                showAgentStatusChip();
            } else {
                hideAgentStatusChip();
            }
        } catch (Exception e) {
            Logger2.log("CALL_CENTER", "Setup toolbar Error: " + e.getMessage());
            e.printStackTrace();
        }
        // Re-registered on every resume because onPause clears it; resumed becomes true only after
        // the queue refresh has been requested.
        updateCallButton();
        ((LinphoneActivity) requireActivity()).nodeUpdateListener = new z_2(6, this);
        this.viewModel.refreshQueues(requireContext());
        this.resumed = true;
        super.onResume();
    }

    /**
     * Updates the status icons on the status chip.
     *
     * @param onlineState - If the status is online or not.
     */
    public final void updateStatusIcons(boolean onlineState) {
        // No activity when detached, so nothing is drawn.
        if (getActivity() == null) {
            return;
        }

        // The dot gets a plain hard-coded ARGB color, and inner_circle gets a drawable resource;
        // each icon is skipped on its own if missing.
        ColorDrawable colorIcon = onlineState ? new ColorDrawable(0xff19ad1d) : new ColorDrawable(0xffef6a6e);
        Drawable drawableIcon;
        if (onlineState) {
            drawableIcon = ContextCompat.getDrawable(getActivity(), R.drawable.color_circle);
        } else {
            drawableIcon = ContextCompat.getDrawable(getActivity(), R.drawable.color_circle_dark_red);
        }


        View customLayout = (LinearLayout) getActivity().findViewById(R.id.agent_chip);

        if (customLayout != null) {
            ImageView iconerTop = customLayout.findViewById(R.id.dot);
            if (iconerTop != null) {
                iconerTop.setImageDrawable(colorIcon);
            }
            ImageView iconBottom = customLayout.findViewById(R.id.inner_circle);
            if (iconBottom != null) {
                iconBottom.setImageDrawable(drawableIcon);
            }
        }
    }

    public final void changeQueueStatus(String status, String preference, String queue) {
        Log.d(
                "CALL_CENTER",
                "changeQueueStatusFromNsNodeUpdate: Entry status: " + status + " Entry option: " + preference + " Queue name: " + queue + " Ignore times: " + ignoreCount
        );
        // if we should not ignore the update
        if (ignoreCount == 0) {
            // Preference "immediate" sets the queue active whatever the status. Otherwise
            // "available" sets it active only with zero calls, e.g. status Available with one call
            // gives setQueueStatus(queue, false, false). preference must be non-null, and status
            // too unless preference is immediate.
            if (preference.equalsIgnoreCase("immediate")) {
                ((QueueDataSource) this.viewModel.queueRepository.source).setQueueStatus(queue, true, false);
            } else if (status.equalsIgnoreCase("available")) {
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    ((QueueDataSource) this.viewModel.queueRepository.source).setQueueStatus(queue, true, false);
                } else {
                    ((QueueDataSource) this.viewModel.queueRepository.source).setQueueStatus(queue, false, false);
                }
            } else {
                ((QueueDataSource) this.viewModel.queueRepository.source).setQueueStatus(queue, false, false);
            }
            this.viewModel.refreshQueues(requireContext());
            // if it's to ignore the update
        } else {
            // With ignoreCount 2, this call and the next are skipped, and the third is applied.
            ignoreCount -= 1;
            Log.d(
                    "CALL_CENTER",
                    "changeQueueStatusFromNsNodeUpdate: This node update was ignored, and " + ignoreCount + " more updates will be ignored since the status was changed manually from the app."
            );
        }
    }

    public final void changeStatusMessage(String portalStatusMessage) {
        Log.d(
                "CALL_CENTER",
                "changeStatusMessageFromNsNodeUpdate: Portal status message: " + (portalStatusMessage == null ? "null" : portalStatusMessage)
        );
        // Null and the literal text "null" are treated as empty. Empty becomes the online or
        // offline label by the current online value, e.g. null while online yields the online
        // label, which is known and so gets applied.
        if (portalStatusMessage == null || portalStatusMessage.equalsIgnoreCase("null")) {
            portalStatusMessage = "";
        }

        if (portalStatusMessage.equals("")) {
            Logger2.log("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: Message is empty and user is online: " + online);
            // this works as a clear so the chip can change its status to offline or online depending on what the user was
            if (online) {
                portalStatusMessage = getString(R.string.online_status_message_label);
            } else {
                portalStatusMessage = getString(R.string.offline_status_message_label);
            }
        }

        // Messages outside the known list leave the view model unchanged.
        if (isKnownStatus(portalStatusMessage)) {
            this.viewModel.setStatusMessage(portalStatusMessage);
            Log.d(
                    "CALL_CENTER",
                    "changeStatusMessageFromNsNodeUpdate: User message set to " + portalStatusMessage
            );
        } else {
            Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: User message is not changing");
        }
    }

    /**
     * Counts 3, 1, 0 give pending, pending, then a single fetch with the flag reset; further zeros
     * fetch nothing. Negative counts act like zero.
     */
    public final void updateStats(int session_count) {
        Logger2.log("updateStatsFromNsNodeUpdate: Session count: ", session_count, "SMA-1893");
        // while there are sessions the daily stats are pending
        if (session_count > 0) {
            dailyStatsPending = true;
            // daily stats are not pending anymore, fetch them
        } else if (dailyStatsPending) {
            Log.d("SMA-1893", "updateStatsFromNsNodeUpdate: Fetching daily stats");
            CallCenterViewModel viewModel = this.viewModel;
            viewModel.statsRepository.fetchDailyStats(requireContext());
            dailyStatsPending = false;
        }
    }

    /**
     * bottomSheet is null until onCreateView, so early calls do nothing.
     */
    public final void dismissSheet() {
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
        }
    }

    public final void showAgentStatusChip() {
        try {
            // requireActivity and the LinphoneActivity cast can both throw when detached or hosted
            // elsewhere; the exception is logged instead of propagating.
            FragmentActivity activity = (LinphoneActivity) requireActivity();
            Log.d("SMA-1928", "showAgentStatusChip: Updating status chip");
            Log.d("SMA-1928", "showAgentStatusChip: Showing status chip, fragment is contact center");

            View status_container = (LinearLayout) activity.findViewById(R.id.agent_chip);
            if (status_container != null) {
                status_container.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger2.log("CALL_CENTER", "showAgentStatusChip: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hiding is done by the activity itself; failures are only logged.
     */
    public final void hideAgentStatusChip() {
        try {
            ((LinphoneActivity) requireActivity()).hideAgentStatusChip();
        } catch (Exception e) {
            Logger2.log("CALL_CENTER", "hideAgentStatusChip: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // statusMessage is saved even when unknown, so observer kind 0 can still compare it later.
        // Only a known message is pushed to the view model here.
        Log.d("CALL_CENTER", "changeChipMessageFromPortalStatus: " + UserSession.getMessage());
        // save current status message
        this.statusMessage = UserSession.getMessage();
        if (this.isKnownStatus(UserSession.getMessage())) {
            viewModel.setStatusMessage(UserSession.getMessage());
            Log.d("SMA-1958", "changeChipMessageFromPortalStatus: Changing status to " + UserSession.getMessage());
        }
    }

    /**
     * Check if portal status is known
     *
     * @param status Portal status
     * @return boolean value
     */
    public final boolean isKnownStatus(String status) {
        //strip duplicate values from a copy, so the configured statuses stay as they are
        ArrayList<String> statuses = new ArrayList<>(UserSession.callQueueStatuses);
        Set<String> strings = new LinkedHashSet<>(statuses);
        statuses.clear();
        statuses.addAll(strings);
        // The configured statuses are followed by ten built-in labels, including online, offline
        // and single call.
        statuses.add(getString(R.string.online_status_message_label));
        statuses.add(getString(R.string.offline_status_message_label));
        statuses.add(getString(R.string.single_call_status_message_label));
        statuses.add(getString(R.string.lunch_status_message_label));
        statuses.add(getString(R.string.break_status_message_label));
        statuses.add(getString(R.string.aftercall_status_message_label));
        statuses.add(getString(R.string.meeting_status_message_label));
        statuses.add(getString(R.string.restroom_status_message_label));
        statuses.add(getString(R.string.working_remotely_status_message_label));
        statuses.add(getString(R.string.team_break_status_message_label));
        // search status in new values list
        for (String statusValue : statuses) {
            // Matching ignores case, so a configured "Training" matches "training", and a null
            // status never matches.
            if (statusValue.equalsIgnoreCase(status)) {
                return true;
            }
        }
        statuses.clear();
        return false;
    }
}
