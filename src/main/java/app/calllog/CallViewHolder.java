package app.calllog;

import recycler.ItemHolder;

import app.calls.binding.ContactDetailsBindingBase;

import com.google.android.material.datepicker.l_2;

public final class CallViewHolder extends ItemHolder {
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
        l_2 clickListener = new l_2(8, this);
        binding.primaryText.setOnClickListener(clickListener);
    }
}
