/*
 * Holds one inflated contact row and the ContactBinding made over it once, which ContactsAdapter
 * reuses each time the row is rebound.
 */
package adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import bindings.ContactBinding;

/** A contact row of ContactsAdapter. */
public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public final ContactBinding binding;

    public ContactViewHolder(View itemView) {
        super(itemView);
        this.binding = new ContactBinding(itemView);
    }
}
