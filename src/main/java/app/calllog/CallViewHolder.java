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

        // The primary text joins; a tap elsewhere on the row opens the meeting's details.
        ClickAction clickListener = new ClickAction(8, this);
        binding.primaryText.setOnClickListener(clickListener);
        binding.root.setOnClickListener(new ClickAction(10, this));
    }
}
