package app.session;

import com.lanralin.snapmobileandroid.objects.ContactCache;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A contact of the device's address book, with the device's numbers (work, mobile, home and
 * labelled extras) and its address, note and title.
 */
public class PhoneContact extends Contact {
    private static final long serialVersionUID = 1L;

    /** Device contacts read from the address book. */
    public static ArrayList<Contact> contacts = new ArrayList<>();
    /** Device contacts offered by default in the new-chat picker (those with a mobile number). */
    public static final ArrayList<PhoneContact> defaultContacts = new ArrayList<>();
    /** Device contacts by number. */
    public static final ContactCache phoneNumberTree = new ContactCache();

    /** "1" when starred in the address book. */
    public String starred = "";
    /** Further entries of the address book shown as links (none are read from the address book yet). */
    public ArrayList<String> extras = new ArrayList<>();
    public String postalAddress = "";
    public String note = "";
    public String title = "";
    public String titleLabel = "";

    /**
     * emails: the address book's e-mail addresses, each followed by ";" (the contact's e-mail
     * list, phoneNumbers). labeledNumbers: the labelled extra
     * numbers, each written "label:number;".
     */
    public PhoneContact(String firstName, String lastName, String work, String mobile, String home, String starred,
                        String emails, String postalAddress, String note, String title, String titleLabel,
                        String email, String labeledNumbers, String id) {
        this.firstName = nz(firstName);
        this.lastName = nz(lastName);
        this.primaryPhone = nz(work);
        this.secondaryPhone = nz(mobile);
        this.homePhone = nz(home);
        this.starred = nz(starred);
        this.isFavorite = "1".equals(starred);
        // the address book's e-mail addresses are the contact's list (phoneNumbers)
        for (String entry : nz(emails).split(";")) {
            if (!entry.isEmpty()) {
                phoneNumbers.add(entry);
            }
        }
        this.email = nz(email);
        this.labeledPhones = nz(labeledNumbers);
        this.postalAddress = nz(postalAddress);
        this.note = nz(note);
        this.title = nz(title);
        this.titleLabel = nz(titleLabel);
        this.id = nz(id);
    }

    public String getAddress() {
        return postalAddress;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    /** Every field on one line, for the log. */
    public String toDetailString() {
        return "id=" + id + ", name=" + getFullName() + ", work=" + primaryPhone + ", mobile=" + secondaryPhone
                + ", home=" + homePhone + ", extras=" + extras + ", email=" + email + ", starred=" + starred;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneContact)) {
            return false;
        }
        PhoneContact other = (PhoneContact) o;
        return Objects.equals(id, other.id) && Objects.equals(getFullName(), other.getFullName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, getFullName());
    }
}
