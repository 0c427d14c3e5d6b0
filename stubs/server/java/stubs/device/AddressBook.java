// Stand-in for the device's address book, the contacts provider (authority com.android.contacts)
// that the Robolectric host lacks (not app code). A test adds people and registers it with
// Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts"). It answers the
// queries the app makes: people with a number, a person's numbers and e-mail addresses, a number
// lookup, a name lookup, and deleting a person.
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class AddressBook extends ContentProvider {

    /** One person of the address book. */
    public static final class Person {
        public final long id;
        public String name;
        /** Numbers, each {number, type (ContactsContract Phone.TYPE_*), label}. */
        public final List<String[]> numbers = new ArrayList<>();
        public final List<String> emails = new ArrayList<>();

        Person(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final List<Person> PEOPLE = new ArrayList<>();
    private static long nextId = 1;

    /** Adds a person with a mobile number and e-mail addresses; returns the person. */
    public static synchronized Person add(String name, String mobile, String... emails) {
        Person person = new Person(nextId++, name);
        person.numbers.add(new String[]{mobile, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), null});
        for (String email : emails) {
            person.emails.add(email);
        }
        PEOPLE.add(person);
        return person;
    }

    public static synchronized void clear() {
        PEOPLE.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        // The contact_id filter uses args[0] whenever the selection merely mentions contact_id,
        // and projection and sortOrder are ignored, unlike the Android contacts provider, which
        // evaluates the SQL selection and returns the asked-for columns in the asked-for order.
        String contactId = selection != null && selection.contains("contact_id") && args != null ? args[0] : null;
        if (first.equals("phone_lookup")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            String wanted = digits(uri.getLastPathSegment());
            for (Person p : PEOPLE) {
                for (String[] n : p.numbers) {
                    if (digits(n[0]).equals(wanted)) {
                        cursor.addRow(new Object[]{p.id});
                    }
                }
            }
            return cursor;
        }
        if (first.equals("contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            String name = selection != null && selection.contains("display_name") && args != null ? args[0] : null;
            for (Person p : PEOPLE) {
                if ((name == null || name.equals(p.name)) && !p.numbers.isEmpty()) {
                    // STARRED is always 0 and HAS_PHONE_NUMBER always 1 here, whereas the Android
                    // provider reports each contact's own values.
                    cursor.addRow(new Object[]{p.id, p.name, 0, 1});
                }
            }
            return cursor;
        }
        if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "data1", "data2", "data3"});
            for (Person p : PEOPLE) {
                if (contactId == null || contactId.equals(String.valueOf(p.id))) {
                    for (String[] n : p.numbers) {
                        cursor.addRow(new Object[]{p.id, p.name, n[0], Integer.parseInt(n[1]), n[2]});
                    }
                }
            }
            return cursor;
        }
        if (first.equals("data")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "mimetype", "data1"});
            for (Person p : PEOPLE) {
                if (contactId == null || contactId.equals(String.valueOf(p.id))) {
                    for (String email : p.emails) {
                        cursor.addRow(new Object[]{p.id, p.name, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email});
                    }
                }
            }
            return cursor;
        }
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String id = args != null && args.length > 0 ? args[0] : "";
        int before = PEOPLE.size();
        PEOPLE.removeIf(p -> String.valueOf(p.id).equals(id));
        return before - PEOPLE.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting changes nothing and gives null here, and update gives 0, unlike the Android
        // contacts provider, which stores the rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }
}
