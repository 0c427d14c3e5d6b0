/*
 * Holds one queue row's action icon, extra layout and three text views. The constructor leaves
 * them null, so QueueDetailsAdapter.onCreateViewHolder assigns each one after inflating the row.
 */
package queue.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AgentViewHolder extends RecyclerView.ViewHolder {
    public ImageView actionIcon;
    public LinearLayout extraLayout;
    public TextView nameText;
    public TextView numberText;
    public TextView timeText;

    public AgentViewHolder(View view) {
        super(view);
    }
}
