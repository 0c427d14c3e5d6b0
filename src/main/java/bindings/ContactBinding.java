package bindings;

import android.view.View;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import app.session.Contact;
import app.session.ContactCallEntry;

/** The views of one contact row and the contact shown in it. */
public final class ContactBinding {
    public final View root;
    public final TextView initials;
    public final TextView name;
    public final TextView number;
    public Contact contact;

    public ContactBinding(View root) {
        this.root = root;
        this.initials = root.findViewById(R.id.contact_row_initials);
        this.name = root.findViewById(R.id.contact_row_name);
        this.number = root.findViewById(R.id.contact_row_number);
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /** Shows the contact: initials, name, number (and "available" for a server contact free to chat). */
    public void refresh() {
        if (contact == null) {
            return;
        }
        initials.setText(contact.getInitials(root.getContext()));
        name.setText(contact.getDisplayName(root.getContext()));
        String text = DisplayNameFormatter.format(contact.getNumber());
        if (contact instanceof ContactCallEntry && ((ContactCallEntry) contact).available) {
            text = text + "  \u25CF";
        }
        number.setText(text);
    }
}
