package app.calllog;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.binding.ContactDetailsBindingBase;

import app.dialogs.ClickAction;

public final class CallViewHolder extends RecyclerView.ViewHolder {
    public final CallAdapter adapter;
    public final ContactDetailsBindingBase binding;

    /**
     * Binds a click listener to the primary text view of the item.
     */
    public CallViewHolder(CallAdapter adapter, ContactDetailsBindingBase binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;

        // The click listener goes on the primary text only, so taps elsewhere on the row start
        // nothing from this holder.
        ClickAction clickListener = new ClickAction(8, this);
        binding.primaryText.setOnClickListener(clickListener);
    }
}
