/*
 * Lists the call-center queues, either all of them or only those with a callback window, depending
 * on the "mode" argument. The activity-scoped view model feeds the queue list through LiveData.
 * The swipe gesture asks the view model to refresh, and the next emission ends the spinner. Each
 * row is drawn by the inner adapter, and a tap opens QueuePagerFragment for that queue as a
 * dialog.
 */
package callcenter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.R;

import data.QueueDataSource;

import java.util.ArrayList;
import java.util.List;

import models.Queue;

import viewmodels.CallCenterViewModel;

/**
 * One page of the call-center screen: mode 0 lists every queue of the agent, mode 1 the queues
 * that offer callbacks. A row shows the queue, its waiting calls and available agents; a tap opens
 * the queue's pages (callers, agents, info).
 */
public class QueueListFragment extends Fragment {
    /**
     * This argument key is written by newInstance and read back in onCreate.
     */
    public static final String ARG_MODE = "mode";

    public int mode;
    public CallCenterViewModel viewModel;
    public RecyclerView list;
    public TextView emptyView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created once with the fragment and kept across view re-creation; its rows are replaced on
     * each emission through setQueues.
     */
    public final QueueAdapter adapter = new QueueAdapter();

    /**
     * Arguments are used so the mode survives re-creation of the fragment by the system.
     */
    public static QueueListFragment newInstance(int mode) {
        QueueListFragment fragment = new QueueListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode is 0, and getInt also returns 0 when the key is absent, so
        // both cases list every queue.
        mode = getArguments() != null ? getArguments().getInt(ARG_MODE) : 0;
        viewModel = new ViewModelProvider(requireActivity()).get(CallCenterViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_list, container, false);
        list = view.findViewById(R.id.queue_list);
        emptyView = view.findViewById(R.id.queue_empty);
        refreshLayout = view.findViewById(R.id.queue_refresh);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The listener only asks for a refresh; the spinner stops in showQueues when the new list
        // arrives.
        refreshLayout.setOnRefreshListener(() -> viewModel.refreshQueues(requireContext()));
        viewModel.queueRepository.getQueues().observe(getViewLifecycleOwner(), value -> showQueues((List<Queue>) value));
        return view;
    }

    public final void showQueues(List<Queue> queues) {
        // Any emission stops the refresh spinner, even a null one or one that came from elsewhere.
        refreshLayout.setRefreshing(false);
        ArrayList<Queue> shown = new ArrayList<>();
        if (queues != null) {
            for (Queue queue : queues) {
                // A queue offers callbacks when callbackMaxHours is set, non-empty and not the
                // literal string "0". The test compares text, so "24" counts and "0" does not, and
                // neither does null or "". "00" also counts, because it is not equal to "0".
                boolean offersCallbacks = queue.callbackMaxHours != null && !queue.callbackMaxHours.isEmpty() && !queue.callbackMaxHours.equals("0");
                // Any mode other than 0 filters like mode 1.
                if (mode == 0 || offersCallbacks) {
                    shown.add(queue);
                }
            }
        }
        adapter.setQueues(shown);
        // The empty view is visible only when no queue passed the filter.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void openQueue(Queue queue) {
        // The dialog is shown with the activity's fragment manager, not this fragment's child
        // manager, under the tag "queue_pager".
        QueuePagerFragment.newInstance(queue).show(requireActivity().getSupportFragmentManager(), "queue_pager");
    }

    /**
     * Rows of the queue list.
     */
    public final class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> {
        public final ArrayList<Queue> queues = new ArrayList<>();

        /**
         * The list is copied into the adapter's own list, and notifyDataSetChanged then rebinds
         * every row.
         */
        public final void setQueues(List<Queue> items) {
            queues.clear();
            queues.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false));
        }

        @Override
        public void onBindViewHolder(QueueHolder holder, int position) {
            Queue queue = queues.get(position);
            // The description is the title when it is non-empty; otherwise the queue name is used.
            // The pager's toolbar uses the same rule.
            holder.name.setText(queue.description != null && !queue.description.isEmpty() ? queue.description : queue.queueName);
            // A null or empty waiting count shows as "0". The agent count is appended as it is,
            // without that default.
            String waiting = queue.queuedCallCount != null && !queue.queuedCallCount.isEmpty() ? queue.queuedCallCount : "0";
            holder.summary.setText(waiting + " " + getString(R.string.callers_waiting) + " \u00B7 "
                    + queue.availableAgentCount + " " + getString(R.string.agents_available));
            // The dot has one colour when QueueDataSource.isOnline reports the queue online and
            // another otherwise.
            holder.status.setImageDrawable(new ColorDrawable(QueueDataSource.isOnline(queue) ? 0xff19ad1d : 0xffef6a6e));
            // The listener is set on every bind because holders are recycled; each bind captures
            // the queue now at this position.
            holder.itemView.setOnClickListener(v -> openQueue(queue));
        }

        @Override
        public int getItemCount() {
            return queues.size();
        }

        public final class QueueHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView summary;
            public final ImageView status;

            public QueueHolder(View view) {
                super(view);
                name = view.findViewById(R.id.queue_name);
                summary = view.findViewById(R.id.queue_summary);
                status = view.findViewById(R.id.queue_status);
            }
        }
    }
}
