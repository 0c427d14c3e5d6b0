/*
 * Shows contacts in a RecyclerView and narrows them with an Android Filter. performFiltering
 * builds the matches off the main thread from allContacts. publishResults stores them in
 * dataHolder and refreshes the list. Binding and the item count read only dataHolder, so the shown
 * rows change only when a filter run completes or the constructor's initial copy is made.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactSelectListener;

import app.session.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list of contacts that the typed text filters (name or number). A tap tells the listener which
 * contact was picked.
 */
public final class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Filterable {
    /** The contacts shown after the filter. */
    public static final class DataHolder {
        public ArrayList contacts = new ArrayList<>();
    }

    public final List allContacts;
    public final ContactSelectListener listener;
    /** Whether several contacts may be picked one after another (the new-chat picker). */
    public final boolean multiSelect;
    public final Object extra;
    public final DataHolder dataHolder = new DataHolder();
    public final Filter contactFilter;

    public ContactsAdapter(List contacts, ContactSelectListener listener, Object extra) {
        this(contacts, listener, false, extra);
    }

    public ContactsAdapter(List contacts, ContactSelectListener listener, boolean multiSelect, Object extra) {
        // A null list becomes an empty one, so the filter and the counts never see null.
        this.allContacts = contacts == null ? new ArrayList<>() : contacts;
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.extra = extra;
        // Before any filtering, every given entry is shown.
        this.dataHolder.contacts = new ArrayList<>(this.allContacts);
        this.contactFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The typed text is trimmed and lower-cased, and a second form keeps only its
                // digits. This lets formatted input match formatted numbers. For example, "(555)
                // 12" gives digits "55512", which is found in "+1 555-1234", whose digits are
                // "15551234".
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                String digits = text.replaceAll("[^0-9]", "");
                ArrayList<Object> matches = new ArrayList<>();
                // Iterates over a copy, so the list can change during a worker-thread filter run
                // without breaking the loop. Entries that are not Contact objects are skipped.
                for (Object entry : new ArrayList<>(allContacts)) {
                    if (!(entry instanceof Contact)) {
                        continue;
                    }
                    Contact contact = (Contact) entry;
                    String name = contact.getDisplayName(null);
                    String number = contact.getNumber();
                    // Empty text keeps every contact. Otherwise a case-insensitive match on the
                    // name or the number, or a digits-only match, is enough. The digits test is
                    // skipped when the text has no digits, because an empty digit string would
                    // match every number.
                    if (text.isEmpty()
                            || (name != null && name.toLowerCase(Locale.getDefault()).contains(text))
                            || (number != null && number.toLowerCase(Locale.getDefault()).contains(text))
                            || (!digits.isEmpty() && number != null && number.replaceAll("[^0-9]", "").contains(digits))) {
                        matches.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. Null results give an empty list instead of a crash on
                // size().
                dataHolder.contacts = results.values == null ? new ArrayList<>() : (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    /** Number of contacts the filter kept. */
    public int getResultCount() {
        return dataHolder.contacts.size();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_row, parent, false);
        return new ContactViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The listener is passed the contact captured at bind time, not one looked up again at
        // click time.
        Contact contact = (Contact) dataHolder.contacts.get(position);
        holder.binding.setContact(contact);
        holder.binding.refresh();
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onContactSelected(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataHolder.contacts.size();
    }
}
