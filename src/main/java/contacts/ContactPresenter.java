package contacts;

import app.session.PhoneContact;

/**
 * Where device contacts read from the address book are saved (app.dao.ContactPresenter in its
 * contact-repository role): tasks.ContactTask adds new ones and replaces edited ones.
 */
public interface ContactPresenter {
    void insertContact(PhoneContact contact);

    void updateContact(PhoneContact contact);
}
