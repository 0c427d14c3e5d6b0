/*
 * Lists voice greetings in an expandable list inside a bottom-sheet dialog, using a
 * GreetingsAdapter over CallListCache.greetings. A static loadState, reset to 1 on destroy,
 * decides in onResume whether to refresh the cache and call refreshState(2) or to call
 * refreshState(3). refreshState maps the state through StateMapper to show the progress views, the
 * empty text or the list. Expanding a group stops greeting playback and collapses the group that
 * was open before. Destroying the fragment stops the playback thread, and destroying the view
 * releases the shared MediaPlayer.
 */
package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.adapters.GreetingsAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import logging.Logger2;
import app.session.CallListCache;
import app.state.StateMapper;
import app.ui.DialogShowListener;
import app.ui.WindowFocusListener;

import com.google.gson.internal.f_2;
import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class GreetingsFragment extends BottomSheetDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {

    /**
     * Static, so it outlives a single fragment. onDestroy sets it back to 1 so the next instance
     * starts with a cache refresh.
     */
    public static int loadState = 1;
    public static boolean firstLaunch = true;
    /**
     * Set in onCreate and onResume and cleared in onPause, so after the first pause it is non-null
     * only while a fragment is resumed.
     */
    public static GreetingsFragment instance;
    public LinphoneActivity activity;
    public GreetingsAdapter adapter;
    public TextView statusText;
    public ExpandableListView groupList;
    /**
     * Position of the group the user last expanded, or -1 before any group has been expanded.
     */
    public int expandedGroup = -1;
    public View listContainer;
    public View emptyView;
    public ProgressBar progressBar;
    public View rootView;
    
    /**
     * A single shared instance, so the add and remove calls across the lifecycle act on the same
     * listener.
     */
    public final WindowFocusListener focusChangeListener = new WindowFocusListener(6);
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        dialog.setOnShowListener(new DialogShowListener(this, 6)); 

        return dialog;
    }

    /**
     * Shows the progress bar and status text and hides the list and the empty view. Each view is
     * null-checked because this public method may run before onCreateView has assigned them.
     */
    public void showLoading() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    public void refreshState(int state) {
        // The state is stored even when the views do not exist yet; in that case the call only
        // changes loadState.
        loadState = state;
        Logger2.debug("GreetingsFragment", "refreshStateUI");
        if (listContainer == null || emptyView == null || progressBar == null) {
            return;
        }
        // State index: 0 start, 1 loading, 2 data
        switch (StateMapper.ordinal(loadState)) {
            case 0:
                Logger2.debug("GreetingsFragment", "refreshStateUI: START");
                // falls through
            case 1:
                Logger2.debug("GreetingsFragment", "refreshStateUI: LOADING");
                showLoading();
                break;
            case 2:
                Logger2.debug("GreetingsFragment", "refreshStateUI: DATA");

                // adapter is used here without a null check; it is assigned in onCreateView, the
                // same method that sets the views checked above.
                if (adapter.items.size() == 0) {
                    if (listContainer != null) {
                        listContainer.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        if (listContainer != null) {
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null) {
                            statusText.setVisibility(View.VISIBLE);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Collapses every expanded group so the refreshed data appears folded. The
                        // loop treats each entry of adapter.items as one group.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (groupList.isGroupExpanded(i)) {
                                groupList.collapseGroup(i);
                            }
                        }
                        adapter.notifyDataSetChanged();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (LinphoneActivity) getActivity();
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_greetings, container, false);
        statusText = rootView.findViewById(R.id.status_text);
        Button addGreetingButton = rootView.findViewById(R.id.add_greeting_button);
        // Index 0 makes this listener open the add-greeting sheet.
        addGreetingButton.setOnClickListener(new GreetingsClickListener(this, 0));

        groupList = rootView.findViewById(R.id.greetings_list);
        if (firstLaunch) {
            firstLaunch = false;
        }

        // listContainer is looked up by the same id as groupList, so both refer to the list view
        // itself, and hiding the container hides the list.
        listContainer = rootView.findViewById(R.id.greetings_list);
        emptyView = rootView.findViewById(R.id.empty_list_text);
        progressBar = rootView.findViewById(R.id.progress_bar);
        // The adapter gets the host activity, this fragment and the cached greetings list.
        adapter = new GreetingsAdapter(activity, this, CallListCache.greetings);

        groupList.setAdapter(adapter);
        groupList.setOnScrollListener(this);
        groupList.setOnGroupExpandListener(this);
        groupList.setOnChildClickListener(this);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_greetings));
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        // Index 1 makes the back arrow dismiss the sheet.
        toolbar.setNavigationOnClickListener(new GreetingsClickListener(this, 1));

        toolbar.inflateMenu(R.menu.greetings_activity_menu);
        // Clicks on menu items go to f_2, built with the code 8 and this fragment.
        toolbar.setOnMenuItemClickListener(new f_2(8, this));
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Setting stopPlayback and interrupting the thread ends any running greeting playback
            // before the fragment goes away; the thread reference is then dropped.
            adapter.stopPlayback = true;
            if (adapter.playbackThread != null) {
                adapter.playbackThread.interrupt();
                adapter.playbackThread = null;
            }
        }
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resetting to 1 makes the next fragment's onResume refresh the cache and switch to state
        // 2.
        loadState = 1;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // mediaPlayer is static on GreetingsAdapter, so it is stopped, released and set to
            // null when this view goes away. The try stops a player in the wrong state, whose
            // stop() throws IllegalStateException, from blocking super.onDestroyView().
            if (GreetingsAdapter.mediaPlayer != null) {
                GreetingsAdapter.mediaPlayer.stop();
                GreetingsAdapter.mediaPlayer.release();
                GreetingsAdapter.mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the settings screen as closed in LinphoneService, then passes the dismissal on to
        // a listening host activity.
        LinphoneService.setSettingsOpen(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Clears any running animation on the list whenever its scroll state changes.
        view.clearAnimation();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding any group first stops playback in the adapter, so audio from an earlier
        // greeting does not keep playing.
        adapter.stopPlayback = true;
        if (adapter.playbackThread != null) {
            adapter.playbackThread.interrupt();
            adapter.playbackThread = null;
        }

        // Keeps at most one group open. With group 2 open, expanding group 4 collapses 2 and
        // records 4; expanding the recorded group again collapses nothing.
        if (groupPosition != expandedGroup) {
            groupList.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false reports the child click as unhandled, so the list applies its default
        // behaviour.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }

    @Override
    public void onResume() {

        Logger2.debug("GreetingsFragment", "onResume: ");
        super.onResume();
        Logger2.debug("GreetingsFragment", "fragmentVisible: ");
        // A loadState of 1 (a fresh start, or one reset by onDestroy) triggers a cache refresh and
        // refreshState(2); any other stored value leads to refreshState(3).
        if (loadState == 1) {
            CallListCache.getInstance().refresh();
            refreshState(2);
        } else {
            refreshState(3);
        }
        try {
            // Removing before adding keeps one registration, since onCreateView has already added
            // the listener.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Each view creation asks CallListCache to refresh, in addition to the refresh that
        // onResume may start.
        CallListCache.getInstance().refresh();
    }

}
