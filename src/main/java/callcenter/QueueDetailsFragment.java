/*
 * Shows the callers waiting in one queue and refreshes them from the backend. loadCallers sends a
 * read request for this queue, and onResult merges the reply into the activity-wide callers
 * LiveData. That LiveData drives showCallers through the observer set in onCreateView, so the list
 * and the empty view change on every update, whether it comes from this request or from elsewhere.
 * Callers of other queues are kept in that shared list, but this page filters them out. A failed
 * request leaves the shared list as it is and only redraws it.
 */
package callcenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.UserSession;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.Logger2;

import models.Queue;
import models.QueueDetailItem;

import org.json.JSONArray;
import org.json.JSONObject;

import queue.adapters.QueueDetailsAdapter;

import viewmodels.CallCenterViewModel;

/**
 * Callers waiting in one queue with their wait time. The list is read from the backend
 * (object=queuedcall, action=read) into the shared waiting-callers model, which the realtime socket
 * keeps current.
 */
public class QueueDetailsFragment extends Fragment implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Read from the fragment arguments; its queueName is both the request's queue_name and the
     * filter for which callers this page owns.
     */
    public Queue queue;
    /**
     * Obtained with the activity as owner, so every fragment of the activity gets the same
     * instance and the same callers and count LiveData.
     */
    public CallCenterViewModel viewModel;
    public QueueDetailsAdapter adapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no arguments, and the cast fails unless
        // the "queue" entry holds a Queue.
        queue = (Queue) requireArguments().getSerializable("queue");
        viewModel = new ViewModelProvider(requireActivity()).get(CallCenterViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_page, container, false);
        RecyclerView list = view.findViewById(R.id.queue_page_list);
        emptyView = view.findViewById(R.id.queue_page_empty);
        emptyView.setText(R.string.no_callers_waiting);
        adapter = new QueueDetailsAdapter();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Bound to the view lifecycle, so the observer goes away with the view and never touches
        // the adapter or emptyView after the view is destroyed; LiveData also hands it the current
        // value once the view is started.
        viewModel.queueHolder.queueRef.callers.observe(getViewLifecycleOwner(), value -> showCallers((List) value));
        // Sent after the observer is in place, so the reply's setValue reaches this page.
        loadCallers();
        return view;
    }

    public final void loadCallers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "queuedcall");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("queue_name", queue.queueName);
        // This fragment is the string, error and raw-response callback of the request, so its
        // reply comes back to onResult or onError below.
        VolleyUtility.sendRequestWithData(requireContext(), UserSession.instance.baseUrl, params, this, this, this, 0, null);
    }

    /**
     * Shows the callers of this queue; callers reported without a queue name are shown too.
     */
    public final void showCallers(List callers) {
        // A fresh list is built on every call and handed to the adapter, which replaces what the
        // rows showed before.
        ArrayList<QueueDetailItem> shown = new ArrayList<>();
        if (callers != null) {
            for (Object caller : callers) {
                QueueDetailItem item = (QueueDetailItem) caller;
                // An item with an empty queue name passes in every queue's page. For example, with
                // this queue "sales", items in "sales" and "" are shown and an item in "support"
                // is not.
                if (item.queueName.isEmpty() || item.queueName.equals(queue.queueName)) {
                    shown.add(item);
                }
            }
        }
        adapter.submitList(shown);
        // The empty view is shown exactly when nothing passed the filter, including when the
        // LiveData holds null.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        ArrayList<QueueDetailItem> callers = new ArrayList<>();
        // The whole shared list is rebuilt here: entries for other queues are copied over, and
        // this queue's entries are replaced by the reply.
        List current = (List) viewModel.queueHolder.queueRef.callers.getValue();
        if (current != null) {
            // Callers of other queues stay.
            for (Object caller : current) {
                // For example, with this queue q1, current [A(q1), B(q2)] and a reply holding C
                // gives [B, C]: A is dropped and B is kept. An item whose queue name is empty also
                // stays, unless this queue's name is itself empty.
                if (!((QueueDetailItem) caller).queueName.equals(queue.queueName)) {
                    callers.add((QueueDetailItem) caller);
                }
            }
        }
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                QueueDetailItem item = new QueueDetailItem();
                item.sessionKey = json.optString("session_key", "");
                item.domain = json.optString("domain", "");
                // An entry without queue_name counts as this queue's, so it passes the filter in
                // showCallers.
                item.queueName = json.optString("queue_name", queue.queueName);
                item.timeQueued = json.optString("time_queued", "");
                // optInt returns 0 when the field is missing or not a number.
                item.queuedSecond = json.optInt("queued_second", 0);
                item.fromName = json.optString("from_name", "");
                item.fromUser = json.optString("from_user", "");
                item.entryStatus = json.optString("entry_status", "");
                item.prioritized = json.optString("prioritized", "");
                // Stamped with the device's monotonic clock when the reply is read, not with the
                // server's queued time.
                item.enqueuedAt = SystemClock.elapsedRealtime();
                // Drops an entry when the list already holds one that QueueDetailItem's equals
                // counts as the same, so repeats in the reply are added only once.
                if (!callers.contains(item)) {
                    callers.add(item);
                }
            }
        } catch (Exception e) {
            // On any parse failure the method returns before setValue, so the shared list keeps
            // its previous callers, this queue's included.
            Logger2.warn("QUEUE_DETAILS", "Unreadable callers: " + e.getMessage());
            return;
        }
        // LiveData.setValue must run on the main thread; it notifies the observer, which redraws
        // through showCallers.
        viewModel.queueHolder.queueRef.callers.setValue(callers);
        // The count is the size of the whole merged list, so callers kept for other queues are
        // counted too.
        viewModel.queueHolder.queueRef.count.setValue(callers.size());
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        Logger2.warn("QUEUE_DETAILS", "Callers request failed: " + (volleyError != null ? volleyError.getMessage() : null));
        // isAdded guards the redraw, because the error can arrive after the fragment has left its
        // activity; the page then shows the current shared list again.
        if (isAdded()) {
            showCallers((List) viewModel.queueHolder.queueRef.callers.getValue());
        }
    }

    /**
     * The raw network response is not used; the reply is handled in onResult.
     */
    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }
}
