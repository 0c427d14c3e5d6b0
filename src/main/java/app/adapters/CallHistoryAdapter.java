/*
 * Shows call records in a RecyclerView through ListAdapter. The constructor submits the first
 * list, onCreateViewHolder inflates an item_call_history binding tied to the owning fragment, and
 * onBindViewHolder fills in a record's contact when needed before the holder redraws the row.
 * DiffUtil decides which rows change when a new list is submitted.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;

import java.util.List;
import java.util.Objects;

import app.calls.CallHistoryFragment;
import app.calls.binding.CallHistoryBinding;
import app.session.CallRecord;
import binding.BindingUtil;

/**
 * Rows of one call-history tab (item_call_history), for the call-history screen.
 */
public final class CallHistoryAdapter extends ListAdapter<CallRecord, CallHistoryViewHolder> {
    public final CallHistoryFragment fragment;

    /**
     * Two records are the same row when equals says so. Their contents also need an equal name and
     * the very same contact object, compared by reference, so a new record instance holding a
     * different contact object redraws its row.
     */
    private static final DiffUtil.ItemCallback<CallRecord> DIFF = new DiffUtil.ItemCallback<CallRecord>() {
        @Override
        public boolean areItemsTheSame(CallRecord oldItem, CallRecord newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(CallRecord oldItem, CallRecord newItem) {
            return oldItem.equals(newItem) && Objects.equals(oldItem.name, newItem.name)
                    && oldItem.contact == newItem.contact;
        }
    };

    public CallHistoryAdapter(List<CallRecord> records, CallHistoryFragment fragment) {
        super(DIFF);
        this.fragment = fragment;
        // The first records go through the same diffing path as any later submitList call.
        submitList(records);
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CallHistoryBinding binding = BindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_call_history, parent);
        // Each row's binding receives the owning fragment before the holder wraps it.
        binding.fragment = fragment;
        return new CallHistoryViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
        CallRecord record = getItem(position);
        // a row shows its caller's contact once the contacts know the number
        if (record.needsContactLookup(holder.itemView.getContext())) {
            // The lookup result is written into the record itself, not just into the row. It
            // therefore stays with the record across rebinds and takes part in the contact
            // comparison of DIFF.
            record.contact = ContactLookup.findContact(record.number);
        }
        holder.bind(record);
    }
}
