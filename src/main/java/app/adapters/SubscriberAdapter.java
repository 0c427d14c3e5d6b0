/*
 * Binds a list of subscriber JSON objects to radio-button rows and keeps one choice shared between
 * this list and the header subscriber of a SubscriberChooserFragment. A tap records the row here,
 * writes the header-offset index into the fragment and its view model, unchecks the header radio,
 * then rebinds every row so only the picked radio stays checked.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

import app.calls.SubscriberChooserFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The other subscribers of an SSO account ("name", "subscriber_login"). Picking a row selects it
 * on the chooser (selectedIndex = row + 1; 0 is the header subscriber) and clears the header.
 */
public final class SubscriberAdapter extends RecyclerView.Adapter<SubscriberHolder> {
    public final ArrayList items;
    public final SubscriberSelectListener listener;
    /** Row picked, -1 when the header subscriber is the choice. */
    public int selectedPosition = -1;

    public SubscriberAdapter(ArrayList items, SubscriberSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SubscriberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscriber, parent, false);
        return new SubscriberHolder(row);
    }

    @Override
    public void onBindViewHolder(SubscriberHolder holder, int position) {
        // items is a raw list, so each element must be a JSONObject or this cast throws; optString
        // with "" shows a blank field when a key is missing.
        JSONObject subscriber = (JSONObject) items.get(position);
        String name = subscriber.optString("name", "");
        holder.name.setText(name);
        holder.login.setText(subscriber.optString("subscriber_login", ""));
        if (listener instanceof SubscriberChooserFragment) {
            holder.initials.setText(((SubscriberChooserFragment) listener).initials(name));
        }
        // Any check listener is removed before the programmatic setChecked, so restoring the state
        // on a recycled row fires nothing.
        holder.radio.setOnCheckedChangeListener(null);
        holder.radio.setChecked(position == selectedPosition);
        // The position is read at click time, not captured from the bind, because rows can shift
        // after binding.
        View.OnClickListener pick = v -> select(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(pick);
        holder.radio.setOnClickListener(pick);
    }

    private void select(int position) {
        // NO_POSITION comes from a holder that is being removed or is not laid out yet; such taps
        // are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        selectedPosition = position;
        if (listener instanceof SubscriberChooserFragment) {
            SubscriberChooserFragment fragment = (SubscriberChooserFragment) listener;
            // Example: the first list row (position 0) becomes selectedIndex 1.
            fragment.selectedIndex = position + 1;
            fragment.checked = false;
            if (fragment.checkedRadio != null) {
                fragment.checkedRadio.setChecked(false);
            }
            if (fragment.viewModel != null) {
                fragment.viewModel.hasMore = false;
                fragment.viewModel.retryCount = position + 1;
            }
        }
        // A full rebind is needed so the row checked before is redrawn unchecked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
