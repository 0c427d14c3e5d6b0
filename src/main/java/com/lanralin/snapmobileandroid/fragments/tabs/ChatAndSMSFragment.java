package com.lanralin.snapmobileandroid.fragments.tabs;

import logging.Logger2;

import app.text.StringFormatter;

import adapters.ChatListAdapter;

import chatlist.ChatAndSmsListener;
import app.calls.ChatAndSmsObserver;
import app.calls.ChatAndSmsRefreshListener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialogs.ClickAction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import app.listeners.LinphoneManager;

import androidx.appcompat.app.ActionBar;
import app.dialogs.ClickAction;

import model.SharedLists;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.Iterator;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

import app.viewmodel.DialerViewModel;
import app.viewmodel.DualLiveDataViewModel;

import androidx.lifecycle.ViewModelProvider;

import app.state.StateMapper;

import com.google.android.material.transition.MaterialSharedAxis;

/**
 * Tab that lists chat and SMS sessions from the shared ChatSession.sessions list. The static instance
 * holds the fragment last created or resumed. It is cleared on detach, so callers must check it
 * for null.
 */
public class ChatAndSMSFragment extends Fragment {
    public static ChatAndSMSFragment instance;
    public ChatAndSmsListener listener;
    public final Object lock = new Object();
    public ChatListAdapter adapter;
    public RecyclerView recyclerView;
    public boolean skipLoading = false;

    public FloatingActionButton callFab;
    public SwipeRefreshLayout contentRefresh;
    public SwipeRefreshLayout emptyRefresh;
    public View loadingView;

    /**
     * This is static, so it is shared by every instance, and a recreated fragment starts from the
     * last state that was set. A value of 1 seen in onCreate is moved straight to 2.
     */
    public static int state = 1;
    public DialerViewModel viewModel;
    public boolean refreshing;

    /**
     * Returns without fetching while the fragment is detached, because the fetch needs a Context.
     */
    public final void refreshMessages() {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        Logger2.log("ChatAndSMSFragment", "refreshMessages");
        ChatSession.fetchChatHistory(getContext());
    }

    /**
     * Shows one of the loading view, the list or the empty layout for the current state. Before
     * the views exist only the log line runs. An index outside 0 to 2 leaves every visibility as
     * it was.
     */
    public final void refreshStateUI() {

        Logger2.log("ChatAndSMSFragment", "refreshStateUI ".concat(StringFormatter.stateName(state)));

        if (recyclerView == null || emptyRefresh == null || loadingView == null) {
            return;
        }

        switch (StateMapper.ordinal(state)) {
            case 0:
            case 1:
                Logger2.log("ChatAndSMSFragment", "Loading State");
                contentRefresh.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyRefresh.setVisibility(View.GONE);
                // With skipLoading set, this state hides every view, including the loading view.
                if (!skipLoading)
                    loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                // With no sessions the empty layout is shown. It has its own refresh listener, so
                // a pull still reloads.
                if (ChatSession.sessions.size() > 0) {
                    Logger2.log("ChatAndSMSFragment", "Data State, has items.");
                    contentRefresh.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyRefresh.setVisibility(View.GONE);
                } else {
                    Logger2.log("ChatAndSMSFragment", "Data State, no items.");
                    contentRefresh.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyRefresh.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Visible while the call screen is showing or the core reports an active call.
     */
    public final void updateCallFab() {
        if (callFab == null) return;
        if (CallActivity.isShowing || LinphoneManager.getInstance().core.inCall()) {
            callFab.setVisibility(View.VISIBLE);
        } else {
            callFab.setVisibility(View.GONE);
        }
    }

    /**
     * Counts sessions whose status is exactly "unread" and puts the count on tab 1. Null sessions
     * and null statuses are skipped. An empty list or disabled chat leaves the badge as it was
     * instead of setting it to zero.
     */
    public final void updateBadge() {
        try {
            ArrayList chatSessionItems = ChatSession.sessions;
            if (!chatSessionItems.isEmpty() && UserSession.isChatEnabled(getContext())) {
                int unreadCount = 0;

                Iterator iterator = chatSessionItems.iterator();
                while (iterator.hasNext()) {
                    ChatSession chatSession = (ChatSession) iterator.next();
                    if (chatSession != null && chatSession.status != null && chatSession.status.equals("unread")) {
                        unreadCount++;
                    }
                }
                TabFragment.setTabBadgeCount(1, unreadCount);
            }
        } catch (Exception e) {
            Logger2.warn("ChatAndSMSFragment", "Cannot update badge number");
            e.printStackTrace();
        }
    }

    /**
     * Writes the shared static state, then redraws from it.
     */
    public final void setState(int newState) {
        Logger2.log("ChatAndSMSFragment", "UpdateState: currentState: " + StringFormatter.stateName(ChatAndSMSFragment.state) + " newState: " + StringFormatter.stateName(newState));
        ChatAndSMSFragment.state = newState;
        refreshStateUI();
    }


    @Override
    public final void onAttach(Context context) {
        Logger2.log("ChatAndSMSFragment", "onAttach");
        super.onAttach(context);
        // The host activity must implement ChatAndSmsListener. Any other host fails as soon as it
        // attaches.
        if (context instanceof ChatAndSmsListener) {
            this.listener = (ChatAndSmsListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }



    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger2.log("ChatAndSMSFragment", "onCreate");

        // A first-time state of 1 becomes 2, so the list or the empty layout shows instead of the
        // loading view.
        if (state == 1) {
            Log.v("DigitalPhone Log Helper", "ChatAndSMSFragment Executing GetCallHistoryTask from onCreate");
            setState(2);
        }

        Logger2.log("ChatAndSMSFragment", "5 UCSize: " + ChatSession.sessions.size());

        DialerViewModel viewModel = (DialerViewModel) new ViewModelProvider(requireActivity()).get(DialerViewModel.class);
        this.viewModel = viewModel;
        // The list observer follows the activity's lifecycle. The loading and error observers
        // below follow this fragment's lifecycle.
        viewModel.liveData.observe(requireActivity(), new ChatAndSmsObserver(this, 0));

        setEnterTransition(new MaterialSharedAxis(0, true));
        setReturnTransition(new MaterialSharedAxis(0, false));

        DualLiveDataViewModel dualLiveDataViewModel = (DualLiveDataViewModel) new ViewModelProvider(requireActivity()).get(DualLiveDataViewModel.class);
        dualLiveDataViewModel.loading.observe(this, new ChatAndSmsObserver(this, 1));
        dualLiveDataViewModel.error.observe(this, new ChatAndSmsObserver(this, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        LayoutInflater layoutInflater2 = layoutInflater;
        ViewGroup viewGroup2 = viewGroup;
        Logger2.log("ChatAndSMSFragment", "onCreateView");
        ArrayList chatSessionItems = ChatSession.sessions;
        Logger2.log("ChatAndSMSFragment", "8 UCSize: " + chatSessionItems.size());

        // Passing false leaves attaching to the fragment manager, which adds the returned view
        // itself.
        View inflate = layoutInflater2.inflate(2131558535, viewGroup2, false);
        FloatingActionButton fab = inflate.findViewById(2131362464);
        fab.setOnClickListener(new ClickAction(12, this));


        callFab = inflate.findViewById(2131362463);
        callFab.setOnClickListener(new ClickAction(7, this));

        contentRefresh = inflate.findViewById(2131362136);
        emptyRefresh = inflate.findViewById(2131362433);
        recyclerView = inflate.findViewById(2131362137);
        loadingView = inflate.findViewById(2131362141);
        // The root is a RecyclerView only for a bare list layout. Otherwise onViewCreated installs
        // the adapter.
        if (inflate instanceof RecyclerView) {
            ((RecyclerView) inflate).setAdapter(adapter = new ChatListAdapter(new ArrayList(), listener));
        }

        contentRefresh.setOnRefreshListener(new ChatAndSmsRefreshListener(this, 0));
        emptyRefresh.setOnRefreshListener(new ChatAndSmsRefreshListener(this, 1));

        // Set here and in onResume, and cleared in onDetach.
        ChatAndSMSFragment.instance = this;
        Logger2.log("ChatAndSMSFragment", "9 UCSize: " + chatSessionItems.size());

        return inflate;
    }

    @Override
    public final void onDetach() {
        Logger2.log("ChatAndSMSFragment", "onDetach");
        super.onDetach();
        instance = null;
        this.listener = null;
    }

    @Override
    public final void onPause() {
        Logger2.log("ChatAndSMSFragment", "onPause");
        super.onPause();
        synchronized (this.lock) {
        }
        Logger2.log("ChatAndSMSFragment", "4 UCSize: " + ChatSession.sessions.size());
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.log("ChatAndSMSFragment", "onResume");

        // Observers receive a copy, not the shared ChatSession.sessions list.
        DialerViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            ArrayList arrayList = new ArrayList(ChatSession.sessions);
            viewModel.liveData.setValue(arrayList);
        }
        refreshMessages();
        // Wakes any thread waiting on lock.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
        instance = this;
        updateCallFab();
        ((LinphoneActivity) this.requireActivity()).resumeAction = new z_2(13, this);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Logger2.log("ChatAndSMSFragment", "onViewCreated");
        RecyclerView recyclerView = view.findViewById(2131362137);
        this.recyclerView = recyclerView;
        // Item changes do not resize the list itself, so RecyclerView can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        RecyclerView recyclerView2 = this.recyclerView;
        this.getContext();
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));

        setExitTransition(new MaterialSharedAxis(0, true));
        setReenterTransition(new MaterialSharedAxis(0, false));

        ArrayList arrayList = new ArrayList();
        ChatListAdapter chatListAdapter = new ChatListAdapter(arrayList, this.listener);
        this.adapter = chatListAdapter;
        this.recyclerView.setAdapter(chatListAdapter);
    }

    /**
     * When the tab becomes visible, this repeats the onResume work and then sets up the action
     * bar.
     */
    @Override
    public final void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            Logger2.log("ChatAndSMSFragment", "onResume");

            if (viewModel != null) {
                ArrayList arrayList = new ArrayList(ChatSession.sessions);
                viewModel.liveData.setValue(arrayList);
            }

            synchronized (lock) {
                lock.notifyAll();
            }
            instance = this;

            if (TabFragment.getInstance() != null) {
                TabFragment.getInstance().showChatTab();
            }

            // Action bar calls are wrapped so that a detached activity or a missing action bar is
            // only logged.
            try {
                ActionBar supportActionBar = ((LinphoneActivity) this.requireActivity()).getSupportActionBar();
                UserSession current = UserSession.instance;
                // The title depends only on whether SharedLists has any entries.
                supportActionBar.setTitle(SharedLists.entries.size() > 0 ? 2131952876 : 2131952875);
                ((LinphoneActivity) this.requireActivity()).getSupportActionBar().show();
                ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((LinphoneActivity) this.requireActivity()).refreshToolbar();
                ((LinphoneActivity) this.requireActivity()).refreshMenu();
                ((LinphoneActivity) this.requireActivity()).refreshNavigation();
            } catch (Exception e) {
                Logger2.log("ChatAndSMSFragment", "onResume Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
