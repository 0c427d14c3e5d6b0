package tasks;

import contacts.ContactPresenter;
import app.session.PhoneContact;

/**
 * Stores a device contact in the contact store off the main thread: kind 0 updates the stored
 * contact (after it was edited in the address book), kind 1 adds it.
 */
public final class ContactTask implements Runnable {
    public final ContactPresenter presenter;
    public final PhoneContact contact;
    public final int kind;

    public ContactTask(ContactPresenter presenter, PhoneContact contact, int kind) {
        this.presenter = presenter;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (presenter == null || contact == null) {
            return;
        }
        if (kind == 1) {
            presenter.insertContact(contact);
        } else {
            presenter.updateContact(contact);
        }
    }
}
