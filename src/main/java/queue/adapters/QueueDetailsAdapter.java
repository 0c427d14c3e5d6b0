/*
 * Lists queue entries (QueueDetailItem) using one row layout. Each row shows the caller's name and
 * number, an optional extra section, and an mm:ss wait time worked out at bind time. The
 * constructor creates a Handler on the calling thread and posts a DelayedTask to run one second
 * later. addLoadingView and removeLoadingView manage one placeholder row at the end of the list,
 * keyed on an empty session key or domain, by submitting copies of the current list.
 */
package queue.adapters;

import androidx.recyclerview.widget.ListAdapter;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.DelayedTask;

import app.dialogs.ClickAction;

import com.lanralin.snapmobileandroid.R;

import models.QueueDetailItem;

import logging.Logger2;

import app.text.StringFormatter;

import java.util.ArrayList;

public final class QueueDetailsAdapter extends ListAdapter {
    public static final ViewTypeFactory diffCallback = new ViewTypeFactory(2);
    public final Handler handler;

    public QueueDetailsAdapter() {
        super(diffCallback);
        // Handler() binds to the constructing thread's Looper, so the adapter must be created on a
        // thread that has one, such as the main thread.
        this.handler = new Handler();
        handler.postDelayed(new DelayedTask(28, this), 1000L);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        AgentViewHolder holder = (AgentViewHolder) itemHolder;
        QueueDetailItem item = (QueueDetailItem) getItem(position);
        // The action is built from the adapter only, not from this row's item.
        holder.actionIcon.setOnClickListener(new ClickAction(4, this));
        holder.nameText.setText(item.fromName);
        holder.numberText.setText(item.fromUser);
        // Only "yes" shows the extras; a recycled holder is reset for any other value.
        if (item.extraVisible.equalsIgnoreCase("yes")) {
            holder.extraLayout.setVisibility(View.VISIBLE);
        } else {
            holder.extraLayout.setVisibility(View.GONE);
        }
        // Elapsed seconds since the item started, shown as mm:ss
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long j = item.enqueuedAt;
        long j2 = item.queuedSecond * 1000L;
        // The subtraction puts enqueuedAt on the elapsedRealtime clock in milliseconds, while
        // queuedSecond is in seconds. For example, with now 200000, enqueuedAt 110000 and
        // queuedSecond 30: (200000 - 110000 + 30000) / 1000 = 120 seconds, shown as "02:00".
        long j3 = (elapsedRealtime - j + j2) / 1000;
        // %02d pads to two digits but does not cap the value, so 6000 seconds shows as "100:00".
        String str = String.format("%02d:%02d", Long.valueOf(j3 / 60), Long.valueOf(j3 % 60));
        holder.timeText.setText(str);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // One layout serves every position, since the view type is never checked.
        View inflate = StringFormatter.inflate(recyclerView, R.layout.item_queue_agent_with_time, recyclerView, false);
        AgentViewHolder holder = new AgentViewHolder(inflate);
        holder.nameText = (TextView) inflate.findViewById(R.id.agent_name);
        holder.numberText = (TextView) inflate.findViewById(R.id.agent_number);
        holder.timeText = (TextView) inflate.findViewById(R.id.agent_wait_time);
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.status_layout);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.primary_row);
        holder.extraLayout = (LinearLayout) inflate.findViewById(R.id.extra_layout);
        holder.actionIcon = (ImageView) inflate.findViewById(R.id.action_icon);
        return holder;
    }

    public final void addLoadingView() {
        if (getItemCount() > 0) {
            QueueDetailItem queueDetailItem = (QueueDetailItem) getItem(getItemCount() - 1);
            // A placeholder is appended only when the last item has a non-empty session key and
            // domain.
            // removeLoadingView drops the last item when it is null or when either field is empty.
            if (queueDetailItem != null && !queueDetailItem.sessionKey.equals("") && !queueDetailItem.domain.equals("")) {
                Logger2.log("QUEUE_DETAILS", "adding loading view");
                ArrayList arrayList = new ArrayList(getCurrentList());
                arrayList.add(new QueueDetailItem());
                submitList(arrayList);
            }
        }
    }

    public final void removeLoadingView() {
        if (getItemCount() > 0) {
            QueueDetailItem queueDetailItem = (QueueDetailItem) getItem(getItemCount() - 1);
            if (queueDetailItem == null || queueDetailItem.sessionKey.equals("") || queueDetailItem.domain.equals("")) {
                Logger2.log("QUEUE_DETAILS", "removing loading view");
                // A copy is submitted because ListAdapter ignores the list it already holds.
                // size() is at least 1 here because getItemCount was positive.
                ArrayList arrayList = new ArrayList(getCurrentList());
                arrayList.remove(arrayList.size() - 1);
                submitList(arrayList);
            }
        }
    }
}
