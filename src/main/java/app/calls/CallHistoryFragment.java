/*
 * Shows the call history as a list with four filtered views, each backed by its own
 * CallHistoryAdapter, and switches between a loading view, the list and an empty view. onCreate
 * builds the adapters and subscribes to the history view model; CallHistoryListObserver splits
 * each delivered list into the four adapters, then calls setViewState(3) and refreshStateUi.
 * onCreateView wires the list, both swipe-to-refresh layouts, the buttons and a queue list that
 * resolveContactName uses to turn numbers into names. Becoming visible (onResume or
 * setUserVisibleHint) discards and reloads the history and clears missed-call notifications.
 * Static fields such as currentTab, selectedTab and resetPending outlive any one fragment and are
 * read and written by the listener and observer classes.
 */
package app.calls;

import app.adapters.CallHistoryAdapter;
import app.adapters.CallHistoryViewHolder;

import app.calls.binding.CallHistoryBinding;

import viewmodels.CallCenterViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.CallHistoryViewModel;

import app.session.CallRecord;
import app.session.ContactCallEntry;

import models.Queue;

import app.listeners.LinphoneManager;
import app.dialogs.ClickAction;
import app.callbacks.ViewHolderWrapper;
import app.state.StateMapper;
import app.text.StringFormatter;
import logging.Logger2;
import app.loading.LoadMoreListener;
import app.ui.SpinnerListener;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.CallHistoryItemListener;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public class CallHistoryFragment extends Fragment implements LoadMoreListener, CallHistoryItemListener {
    /**
     * Set to true by a swipe refresh; while true, refreshStateUi does not show the loading view
     * and the history observer skips its list refresh and state change.
     */
    public static boolean resetPending = false;
    public LazyListView callList;
    public CallHistoryViewModel viewModel;
    /**
     * Holds the display state passed to setViewState, not a tab: it starts at 1, is set to 2 when
     * a reload begins and to 3 when data arrives, and refreshStateUi maps it through
     * StateMapper.ordinal.
     */
    public static int currentTab = 1;
    /**
     * Index of the filter shown, as mapped in setTab and currentAdapter: 0 all, 1 missed, 2
     * outgoing, 3 incoming; being static it keeps the choice when the fragment is recreated.
     */
    public static int selectedTab = 0;
    public static CallHistoryFragment instance;
    public FloatingActionButton newCallFab;
    public FloatingActionButton callFab;
    /**
     * Stops loadData from starting another load before the observer has delivered the last one;
     * loadData clears it and the observer sets it again.
     */
    public boolean needsRefresh = true;
    public SwipeRefreshLayout callSwipeRefresh;
    public SwipeRefreshLayout emptySwipeRefresh;
    public CallHistoryAdapter missedAdapter;
    public CallHistoryAdapter outgoingAdapter;
    public CallHistoryAdapter allAdapter;
    public CallHistoryAdapter incomingAdapter;
    public static boolean wasVisible = false;
    /**
     * Reset to 0 on every reload and set by loadData to the number of items in allAdapter.
     */
    public static int timesUpdated = 0;
    public View loadingView;
    public TextView titleText;
    /**
     * Queues delivered through observer type 1; resolveContactName matches numbers against their
     * queueName.
     */
    public ArrayList<Queue> contacts = new ArrayList();

    /**
     * Clears the shared CallRecord history and starts a new load, leaving the display state alone,
     * unlike onVisible.
     */
    public static void resetCallHistory() {
        Logger2.log("CallHistoryFragment", "resetCallHistory");
        timesUpdated = 0;
        CallRecord.resetCallHistory();
        CallRecord.getInstance().loadHistory();
    }

    /**
     * Sums the list sizes in the stored missed-call map and puts the total on tab 2's badge; for
     * example, two keys holding 3 and 1 entries give 4. With no stored map, or a total of 0, the
     * badge is left as it was.
     */
    public static void showMissedCallBadge(@Nullable Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getString(2131952933), 0);
        String string = SharedPreferencesUtility.getStringSafe(preferences, "missed_call_notifications", null);
        int i = 0;
        if (string != null) {
            Logger2.log("Serialized notification map", string);
            Map map = CallEventLogger.deserializeMap(string);
            if (map != null) {
                for (String str : (Set<String>) map.keySet()) {
                    if (map.get(str) != null) {
                        i += ((ArrayList) map.get(str)).size();
                    }
                }
            }
            if (i > 0) {
                // A failure while setting the badge is logged instead of thrown, so callers such
                // as onResume carry on.
                try {
                    TabFragment.setTabBadgeCount(2, i);
                } catch (Exception e) {
                    Logger2.error("CallHistoryFragment", e.getMessage());
                }
            }
        }
    }

    /**
     * Attaches the contact to every record in the all list whose number equals the contact's
     * phone, mobile, work or extension number, then resubmits the list. The list copy holds the
     * same CallRecord objects, so the name and contact set here are also seen by the other
     * adapters that hold those records, although only allAdapter is resubmitted.
     */
    public final void addContactToCallHistory(ContactCallEntry contactCallEntry) {
        // A new list instance is needed because ListAdapter ignores a submitList call with the
        // list it already holds.
        ArrayList arrayList = new ArrayList(this.allAdapter.getCurrentList());
        for (int i = 0; i < arrayList.size(); i++) {
            CallRecord callRecord = (CallRecord) arrayList.get(i);
            if (callRecord != null && ((contactCallEntry.getPhoneNumber() != null && contactCallEntry.getPhoneNumber().equals(callRecord.number)) || ((contactCallEntry.getMobileNumber() != null && contactCallEntry.getMobileNumber().equals(callRecord.number)) || ((contactCallEntry.getWorkNumber() != null && contactCallEntry.getWorkNumber().equals(callRecord.number)) || (contactCallEntry.getExtension() != null && contactCallEntry.getExtension().equals(callRecord.number)))))) {
                callRecord.name = contactCallEntry.getDisplayName(getContext());
                callRecord.contact = contactCallEntry;
                arrayList.set(i, callRecord);
                StringBuilder sb = new StringBuilder("addContactToCallHistory: CallHistory added: ");
                sb.append(callRecord.name);
                sb.append("in position: ");
                sb.append(i);
                Logger2.log("CallHistoryFragment", sb.toString());
            }
        }
        this.allAdapter.submitList(arrayList);
        LazyListView lazyListView = this.callList;
        if (lazyListView != null) {
            lazyListView.refresh();
        }
    }

    /**
     * Returns the description of the first queue whose queueName equals the number, after cutting
     * the number at '@', so 'sales@host' is looked up as 'sales'. Null or empty input gives an
     * empty string. With no match the (cut) number comes back, and it is cut only when there are
     * queues.
     */
    public final String resolveContactName(String number) {
        if (number == null || number.equals("")) {
            return "";
        }
        ArrayList<Queue> arrayList = this.contacts;
        if (arrayList != null && !arrayList.isEmpty()) {
            if (number.contains("@")) {
                number = number.substring(0, number.indexOf("@"));
            }
            Iterator<Queue> it = this.contacts.iterator();
            while (it.hasNext()) {
                Queue queue = it.next();
                if (queue != null && queue.description != null && queue.queueName.equals(number)) {
                    number = queue.description;
                    break;
                }
            }
        }
        return number;
    }

    /**
     * Each time the fragment becomes visible the history is thrown away and reloaded, and the
     * state moves to 2 until the observer moves it to 3.
     */
    public final void onVisible() {
        Logger2.log("CallHistoryFragment", "I'm Visible! Detected CallHistory selected.");
        timesUpdated = 0;
        CallRecord.resetCallHistory();
        CallRecord.getInstance().loadHistory();
        setViewState(2);
    }

    /**
     * Any index outside 1 to 3 falls through the default label shared with case 0 and gets
     * allAdapter.
     */
    public final CallHistoryAdapter currentAdapter() {
        switch (selectedTab) {
            case 0:
            default:
                return this.allAdapter;
            case 1:
                return this.missedAdapter;
            case 2:
                return this.outgoingAdapter;
            case 3:
                return this.incomingAdapter;
        }
    }

    /**
     * Picks which of the loading view, the list with its swipe layout, or the empty-view swipe
     * layout is shown, from StateMapper.ordinal(currentTab). Ordinals 0 and 1 hide both layouts
     * and the list and show the loading view; ordinal 2 hides the loading view and shows the empty
     * layout when flag is true, the list otherwise; any other ordinal changes nothing. Returns
     * early until onCreateView has found the views.
     */
    public final void refreshStateUi(boolean flag) {
        Logger2.log("CallHistoryFragment", "refreshStateUI: Setting loading view".concat(StringFormatter.stateName(currentTab)));
        if (this.callList == null || this.emptySwipeRefresh == null || this.loadingView == null) {
            return;
        }
        int b = StateMapper.ordinal(currentTab);
        if (b != 0 && b != 1) {
            if (b != 2) {
                return;
            }
            this.loadingView.setVisibility(View.GONE);
            if (!flag) {
                this.callSwipeRefresh.setVisibility(View.VISIBLE);
                this.callList.setVisibility(View.VISIBLE);
                this.emptySwipeRefresh.setVisibility(View.GONE);
                return;
            } else {
                this.callSwipeRefresh.setVisibility(View.GONE);
                this.callList.setVisibility(View.GONE);
                this.emptySwipeRefresh.setVisibility(View.VISIBLE);
                Logger2.log("CallHistoryFragment", "refreshStateUI: Setting empty view");
                return;
            }
        } else {
            this.callSwipeRefresh.setVisibility(View.GONE);
            this.emptySwipeRefresh.setVisibility(View.GONE);
            this.callList.setVisibility(View.GONE);
            // While a swipe reset is pending the loading view is left as it was, so the list and
            // both swipe layouts can all be hidden at once.
            if (!resetPending) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
            Logger2.log("CallHistoryFragment", "refreshStateUI: Setting loading view".concat(StringFormatter.stateName(currentTab)));
            return;
        }
    }

    /**
     * Cancels one system notification per key of the stored missed-call map, using the key's
     * String.hashCode as the id, so only notifications posted under those ids are removed. It then
     * sets tab 2's badge to 0 and clears the stored map. Does nothing when the fragment has no
     * activity or no map is stored.
     */
    public final void clearMissedCallNotifications() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(2131952933), 0);
        String serialized = SharedPreferencesUtility.getStringSafe(prefs, "missed_call_notifications", null);
        if (serialized != null) {
            Logger2.log("Serialized notification map", serialized);
            Map map = CallEventLogger.deserializeMap(serialized);
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService("notification");
            if (map != null) {
                for (String str : (Set<String>) map.keySet()) {
                    notificationManager.cancel(str.hashCode());
                }
            }
            TabFragment.setTabBadgeCount(2, 0);
            // Putting null removes the key, so a later showMissedCallBadge finds no map and leaves
            // the badge at 0.
            prefs.edit().putString("missed_call_notifications", null).apply();
        }
    }

    /**
     * Swaps the list's adapter and the title for the filter index. An index outside 0 to 3 still
     * changes selectedTab but leaves the adapter and title alone, while currentAdapter then
     * reports allAdapter.
     */
    public final void setTab(int newTab) {
        selectedTab = newTab;
        switch (newTab) {
            case 0:
                this.callList.setAdapter(this.allAdapter);
                this.titleText.setText(2131952458);
                return;
            case 1:
                this.callList.setAdapter(this.missedAdapter);
                this.titleText.setText(2131952460);
                return;
            case 2:
                this.callList.setAdapter(this.outgoingAdapter);
                this.titleText.setText(2131952459);
                return;
            case 3:
                this.callList.setAdapter(this.incomingAdapter);
                this.titleText.setText(2131952461);
                return;
        }
    }

    /**
     * Shows the call-history tab, then hooks the toolbar spinner so filter choices come back to
     * this fragment through a SpinnerListener with id 2, and restores the saved filter when it is
     * not 0. If the activity is missing or of another type, requireActivity or the cast throws and
     * the method stops before touching the spinner.
     */
    public final void initTabs() {
        if (TabFragment.getInstance() != null) {
            TabFragment.getInstance().showCallHistoryTab();
        }
        CustomSpinner spinner;
        try {
            spinner = (CustomSpinner) requireActivity().findViewById(R.id.toolbarSpinner);
            ((LinphoneActivity) requireActivity()).e0();
            ((LinphoneActivity) requireActivity()).W();
        } catch (Exception exception1) {
            return;
        }
        if (spinner != null) {
            spinner.setListener(new SpinnerListener(2, this));

            if (selectedTab != 0) {
                spinner.setSelection(selectedTab);
            }
        }
        ((LinphoneActivity) requireActivity()).W();
    }

    /**
     * Rebinds every position of the selected adapter that has a view holder, so changed names show
     * without resubmitting the lists. Positions that have no holder at the moment give null and
     * are skipped; an exception at one position is printed and the loop goes on to the next.
     */
    public final void refreshVisibleItems() {
        int selectedIndex = 0;
        if (selectedTab == 0) {
            if (allAdapter != null) selectedIndex = allAdapter.getItemCount();
        } else if (selectedTab == 1) {
            if (missedAdapter != null) selectedIndex = missedAdapter.getItemCount();
        } else if (selectedTab == 2) {
            if (outgoingAdapter != null) selectedIndex = outgoingAdapter.getItemCount();
        } else if (selectedTab == 3) {
            if (incomingAdapter != null) selectedIndex = incomingAdapter.getItemCount();
        }

        for (int i = 0; i < selectedIndex; i++) {
            try {
                CallHistoryViewHolder viewHolder = (CallHistoryViewHolder) this.callList.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    CallHistoryBinding binding = viewHolder.binding;
                    if (binding != null) {
                        final CallRecord call = binding.call;
                        // The contact that is found is stored on the record, so later binds reuse
                        // it while needsContactLookup allows.
                        if (getContext() != null && call.needsContactLookup(getContext())) {
                            call.contact = ContactLookup.findContact(call.number);
                        }
                        viewHolder.bind(call);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows the call button when CallActivity.r1 is true or the core reports a call in progress,
     * and hides it otherwise.
     */
    public final void updateCallFabVisibility() {
        if (this.callFab == null) {
            return;
        }
        if (!CallActivity.r1) {
            if (!LinphoneManager.getInstance().core.inCall()) {
                this.callFab.setVisibility(View.GONE);
                return;
            }
        }
        this.callFab.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the state views only when the state really changes. On the move to 3 it passes true
     * when the selected adapter is missing or empty; for every other state it passes false.
     */
    public final void setViewState(int i) {
        updateCallFabVisibility();
        if (currentTab != i) {
            currentTab = i;
            refreshStateUi(i == 3 && (currentAdapter() == null || currentAdapter().getItemCount() <= 0));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Log.d("CallHistoryFragment", "Event XIV : onCreate: ");
        // Static handle to the live fragment, set again in onResume and setUserVisibleHint and
        // cleared in onDetach.
        instance = this;
        if (currentTab == 1) {
            setViewState(2);
            resetCallHistory();
        }
        Logger2.log("CallHistoryFragment", "setViewModel");
        this.allAdapter = new CallHistoryAdapter(new ArrayList(), this);
        this.missedAdapter = new CallHistoryAdapter(new ArrayList(), this);
        this.outgoingAdapter = new CallHistoryAdapter(new ArrayList(), this);
        this.incomingAdapter = new CallHistoryAdapter(new ArrayList(), this);
        this.viewModel = (CallHistoryViewModel) new ViewModelProvider(this).get(CallHistoryViewModel.class);
        this.viewModel.callHistory.observe(this, new CallHistoryListObserver(this, 0));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(2131558531, viewGroup, false);
        CallCenterViewModel callCenterViewModel = (CallCenterViewModel) new ViewModelProvider(this).get(CallCenterViewModel.class);
        Context context = getContext();
        com.google.gson.internal.f_2 queues = callCenterViewModel.queues;
        queues.j(context, true);
        // Queue lists observed here reach observer type 1, which copies them into contacts for
        // resolveContactName.
        queues.l().observe(getViewLifecycleOwner(), new CallHistoryListObserver(this, 1));
        this.callSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.history_swipe_refresh);
        this.emptySwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.empty_view_swipe_refresh);
        this.callList = (LazyListView) view.findViewById(R.id.call_list);
        this.callList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.callList.setHasFixedSize(true);
        // The cache size is 40 unless the memory query works, in which case whole gibibytes are
        // counted, so 3.7 GiB truncates to 3 and gives 30. A device under 1 GiB gets 0, and a
        // missing activity throws inside the try and keeps 40.
        int i = 40;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getActivity().getSystemService("activity")).getMemoryInfo(memoryInfo);
            // ten cached views per gigabyte of device memory
            i = ((int) (memoryInfo.totalMem / Math.pow(1024.0d, 3.0d))) * 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callList.setItemViewCacheSize(i);
        this.callList.setFragmentType(0);
        this.loadingView = view.findViewById(R.id.loading_view);
        this.titleText = (TextView) view.findViewById(R.id.chat_and_sms_title);
        // Both layouts reset and reload the history in the same way; the second is what the user
        // pulls when the empty view is showing.
        this.callSwipeRefresh.setOnRefreshListener(new CallHistoryRefreshListener(this, 0));
        this.emptySwipeRefresh.setOnRefreshListener(new CallHistoryRefreshListener(this, 1));
        LazyListView lazyListView = this.callList;
        if (lazyListView != null) {
            lazyListView.post(new VoicemailRunnable(this, 1));
        }
        // Registers this fragment as the list's LoadMoreListener, so the list calls loadData.
        this.callList.setListener(this);
        // Restores the adapter and title for the filter kept in the static selectedTab.
        setTab(selectedTab);

        this.newCallFab = view.findViewById(R.id.new_call_fab);
        this.callFab = view.findViewById(R.id.call_fab);
        this.newCallFab.setOnClickListener(new ClickAction(19, new VoicemailClickListener(this, 0)));
        this.callFab.setOnClickListener(new VoicemailClickListener(this, 1));
        // A 'contactUpdated' fragment result from the parent manager is delivered only while this
        // view's lifecycle is active.
        getParentFragmentManager().setFragmentResultListener("contactUpdated",
                getViewLifecycleOwner(),
                new com.google.gson.internal.f_2(9, this)
                );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatingActionButton floatingActionButton = this.newCallFab;
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);
        }
        FloatingActionButton floatingActionButton2 = this.callFab;
        if (floatingActionButton2 != null) {
            floatingActionButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        CallHistoryViewModel callHistoryViewModel = this.viewModel;
        if (callHistoryViewModel != null) {
            com.google.gson.internal.e_2 callHistoryStore = callHistoryViewModel.callHistoryStore;
            LinphoneActivity.u0.execute(new app.dao.ClearTableTask(26, (app.dao.CallHistoryDao) callHistoryStore.b));
        }
        instance = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((LinphoneActivity) requireActivity()).P = null;
        View childAt = this.callList.getChildAt(0);
        if (childAt != null) {
            childAt.getTop();
            this.callList.getPaddingTop();
        }
        LazyListView lazyListView = this.callList;
        if (lazyListView != null) {
            lazyListView.post(new VoicemailRunnable(this, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTabs();
        instance = this;
        onVisible();
        clearMissedCallNotifications();
        CallHistoryFragment.wasVisible = false;
        CallHistoryFragment.showMissedCallBadge(getContext());
        updateCallFabVisibility();

        ((LinphoneActivity) requireActivity()).P = new ViewHolderWrapper(19, this);
    }

    @Override
    public void loadData() {
        Logger2.log("CallHistoryFragment", "loadData called, timesUpdated: 0");
        undone: {
            timesUpdated = allAdapter != null ? allAdapter.getItemCount() : 0;
            if (!this.needsRefresh || !CallRecord.isWithinTwoYears()) break undone;
            LazyListView lazyListView = this.callList;
            if (lazyListView != null) {
                lazyListView.post(new VoicemailRunnable(this, 2));
            }
            this.needsRefresh = false;
            CallRecord.getInstance().loadHistory();
        }
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            Log.d("CallHistoryFragment", "Event XVI : setUserVisibleHint: ");
            initTabs();
            instance = this;
            onVisible();
            clearMissedCallNotifications();
            CallHistoryFragment.wasVisible = false;
        }
    }
}
