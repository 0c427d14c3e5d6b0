/*
 * Shows one queue's settings and the agent's daily statistics. Both come from repositories on the
 * activity-scoped view model, and both are observed for the lifetime of the view. The queue is
 * matched by the name passed in the "queue" argument. The statistics are fetched again each time
 * the view is created.
 */
package callcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lanralin.snapmobileandroid.R;

import java.util.List;

import models.DailyStats;
import models.Queue;

import viewmodels.CallCenterViewModel;

/**
 * Settings of one queue (looked up by the name in "queue") and the agent's statistics of today.
 */
public class QueueInfoFragment extends Fragment {
    public String queueName;
    public CallCenterViewModel viewModel;
    public TextView infoText;
    public TextView statsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a plain string argument, unlike the serialized Queue used by the other queue
        // pages; a missing entry gives null, and then no queue can match.
        queueName = requireArguments().getString("queue");
        viewModel = new ViewModelProvider(requireActivity()).get(CallCenterViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_info, container, false);
        infoText = view.findViewById(R.id.queue_info_text);
        statsText = view.findViewById(R.id.queue_stats_text);
        // Every new queue list looks the name up again, so the text follows changes to that queue.
        viewModel.queueRepository.getQueues().observe(getViewLifecycleOwner(), value -> showQueue((List<Queue>) value));
        viewModel.statsRepository.dailyStats.observe(getViewLifecycleOwner(), this::showStats);
        // The fetch starts after the observer is registered, so its result is delivered to
        // showStats.
        viewModel.statsRepository.fetchDailyStats(requireContext());
        return view;
    }

    public final void showQueue(List<Queue> queues) {
        // A null list leaves whatever text is already shown.
        if (queues == null) {
            return;
        }
        for (Queue queue : queues) {
            // The first queue with an equal name wins. Its toString is what the user sees, so the
            // format of that text lives in Queue.
            if (queue.queueName != null && queue.queueName.equals(queueName)) {
                infoText.setText(queue.toString());
                return;
            }
        }
        // When no queue matches, the name alone is shown instead of the old text.
        infoText.setText(queueName);
    }

    public final void showStats(DailyStats stats) {
        // Null stats leave the previous text in place.
        if (stats == null) {
            return;
        }
        // Nine labelled values go on separate lines, printed exactly as DailyStats holds them,
        // with no formatting or units added.
        statsText.setText("Calls handled: " + stats.CH + "\nTalk time: " + stats.TT + "\nAverage talk time: " + stats.ATT
                + "\nInbound answered: " + stats.IA + "\nInbound missed: " + stats.IM + "\nInbound average: " + stats.IAVG
                + "\nOutbound average talk time: " + stats.OATT + "\nOutbound missed: " + stats.OM + "\nOutbound average: " + stats.OAvg);
    }
}
