package queue.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

/**
 * Row of the queue agents list. A header row (item_queue_agent_header) has only headerText; an
 * agent row (item_queue_agent) has the others. Views absent from the row stay null.
 */
public final class AgentRowHolder extends RecyclerView.ViewHolder {
    public final TextView headerText;
    public final LinearLayout extraLayout;
    public final TextView nameText;
    public final TextView numberText;
    public final TextView timeText;
    public final ImageView statusIcon;

    public AgentRowHolder(View view) {
        super(view);
        headerText = view.findViewById(R.id.agent_header);
        extraLayout = view.findViewById(R.id.extra_layout);
        nameText = view.findViewById(R.id.agent_name);
        numberText = view.findViewById(R.id.agent_number);
        timeText = view.findViewById(R.id.agent_wait_time);
        statusIcon = view.findViewById(R.id.agent_status_icon);
    }
}
