package queue.adapters;

import recycler.ItemHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view fields start null. The creating adapter assigns them from the inflated layout.
 */
public final class AgentViewHolder extends ItemHolder {
    public ImageView actionIcon;
    public LinearLayout extraLayout;
    public TextView nameText;
    public TextView numberText;
    public TextView timeText;

    public AgentViewHolder(View view) {
        super(view);
    }
}
