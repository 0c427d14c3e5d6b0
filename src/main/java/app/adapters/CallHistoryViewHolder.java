package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.binding.CallHistoryBinding;
import app.calls.binding.CallHistoryItemBinding;
import app.session.CallRecord;

/**
 * One call-history row and its binding.
 */
public final class CallHistoryViewHolder extends RecyclerView.ViewHolder {
    public final CallHistoryBinding binding;

    public CallHistoryViewHolder(CallHistoryBinding binding) {
        super(binding.root);
        this.binding = binding;
    }

    /** Shows the record (the row redraws at once). */
    public void bind(CallRecord record) {
        binding.call = record;
        if (binding instanceof CallHistoryItemBinding) {
            CallHistoryItemBinding itemBinding = (CallHistoryItemBinding) binding;
            synchronized (itemBinding) {
                // Bit 1: the call's fields are read again.
                itemBinding.dirtyFlags |= 1L;
            }
        }
        binding.executePendingBindings();
    }
}
