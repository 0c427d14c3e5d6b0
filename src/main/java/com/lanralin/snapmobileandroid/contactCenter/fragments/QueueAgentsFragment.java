/*
 * Shows the agents of one queue in a list. The queue comes from the "queue" argument in onCreate,
 * and each view creation sends a read request through VolleyUtility with this fragment as every
 * callback. The success callback turns the JSON array into rows after a header row and submits
 * them to the adapter. Failures are only logged, leaving the list as it was.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

import logging.Logger2;

import models.HuntGroup;
import models.Queue;

import org.json.JSONArray;

import queue.adapters.QueueAgentsAdapter;

/**
 * Agents of one queue (object=agent, action=read, queue_name), under a header row with the queue
 * name; each row shows the agent's state colour.
 */
public class QueueAgentsFragment extends Fragment implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Set from the arguments before any view exists; loadAgents and onResult read its name and
     * description.
     */
    public Queue queue;
    public QueueAgentsAdapter adapter;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = (Queue) requireArguments().getSerializable("queue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_page, container, false);
        RecyclerView list = view.findViewById(R.id.queue_page_list);
        emptyView = view.findViewById(R.id.queue_page_empty);
        // The empty text is set up front and hidden as soon as any successful response arrives.
        emptyView.setText(R.string.no_queues);
        adapter = new QueueAgentsAdapter(QueueAgentsAdapter.diffCallback);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The request is sent on each view creation, so returning to this page reloads the agents.
        loadAgents();
        return view;
    }

    public final void loadAgents() {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "agent");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("queue_name", queue.queueName);
        // The fragment is passed as the string, error and raw-response callback, with request code
        // 0.
        VolleyUtility.sendRequestWithData(requireContext(), UserSession.instance.baseUrl, params, this, this, this, 0, null);
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        ArrayList<HuntGroup> rows = new ArrayList<>();
        // The header uses the description when it is non-empty and the queue name otherwise. For
        // example, description "" and name "sales" gives the header "sales".
        rows.add(new HuntGroup(queue.description != null && !queue.description.isEmpty() ? queue.description : queue.queueName));
        try {
            // A body that is not a JSON array throws and is caught below; rows parsed before a
            // failure stay, and entries for which fromJson returns null are skipped.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                HuntGroup agent = HuntGroup.fromJson(array.getJSONObject(i));
                if (agent != null) {
                    rows.add(agent);
                }
            }
        } catch (Exception e) {
            Logger2.warn("AGENT_ADAPTER", "Unreadable agents: " + e.getMessage());
        }
        // The adapter diffs the new list against the shown one with its diff callback, so
        // unchanged agents are not redrawn.
        adapter.submitList(rows);
        if (emptyView != null) {
            // The empty text is hidden even when only the header row is present.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        // On failure the list and the empty text keep their current state.
        Logger2.warn("AGENT_ADAPTER", "Agents request failed: " + (volleyError != null ? volleyError.getMessage() : null));
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }
}
