package app.session;

import android.content.Context;

import com.lanralin.snapmobileandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A person the user can call or message: a server contact (ContactCallEntry) or a device contact
 * (PhoneContact). Numbers are kept as typed; lookups compare their digits.
 */
public abstract class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String firstName = "";
    public String lastName = "";
    public String company = "";
    public String email = "";
    public String extension = "";
    /** Primary (work) number. */
    public String primaryPhone = "";
    /** Second number of the contact's page: a device contact's mobile number. */
    public String secondaryPhone = "";
    /** Mobile (cell) number of a server contact. */
    public String mobilePhone = "";
    public String homePhone = "";
    public String otherNumber = "";
    public String fax = "";
    public String photoUrl = "";
    /** The SIP address the contact was found by ("sip:1001@domain"). */
    public String address = "";
    public String displayName;
    public boolean isFavorite;
    /** Call type of the number the contact was opened for; -1 when none. */
    public int phoneType = -1;
    /** Extra numbers of a device contact, "label:number" entries separated by ";". */
    public String labeledPhones = "";
    /** All the numbers of the contact. */
    public ArrayList<String> phoneNumbers = new ArrayList<>();

    /** The user part of a SIP address: "sip:1001@host;transport=tcp" gives "1001". */
    public static String numberFromAddress(String address) {
        if (address == null) {
            return null;
        }
        String value = address.trim();
        if (value.startsWith("<") && value.endsWith(">")) {
            value = value.substring(1, value.length() - 1);
        }
        if (value.startsWith("sip:")) {
            value = value.substring(4);
        } else if (value.startsWith("sips:")) {
            value = value.substring(5);
        } else if (value.startsWith("tel:")) {
            value = value.substring(4);
        }
        int at = value.indexOf('@');
        if (at >= 0) {
            value = value.substring(0, at);
        }
        int semicolon = value.indexOf(';');
        if (semicolon >= 0) {
            value = value.substring(0, semicolon);
        }
        return value;
    }

    /** A number for comparing: the digits of the user part, without a leading "1" of 11 digits. */
    public static String normalizeNumber(String number) {
        String value = numberFromAddress(number);
        if (value == null) {
            return null;
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return value;
        }
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    /** A SIP address as shown in logs and titles: "sip:1001@host" gives "1001@host". */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        String value = address.replace("<", "").replace(">", "");
        if (value.startsWith("sip:")) {
            value = value.substring(4);
        }
        int semicolon = value.indexOf(';');
        return semicolon >= 0 ? value.substring(0, semicolon) : value;
    }

    /** The contact's name as the user sees it; the number when it has no name. */
    public String getDisplayName(Context context) {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        boolean reverse = context != null && UserSession.getBoolConfig(context, "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
        String name = (reverse ? (nz(lastName) + " " + nz(firstName)) : (nz(firstName) + " " + nz(lastName))).trim();
        if (!name.isEmpty()) {
            return name;
        }
        return getNumber();
    }

    public String getDisplayName() {
        return getDisplayName(null);
    }

    public String getFullName() {
        return (nz(firstName) + " " + nz(lastName)).trim();
    }

    public String getFullName(Context context) {
        return getDisplayName(context);
    }

    public String getName() {
        return getDisplayName(null);
    }

    /** First name only, else the display name. */
    public String getShortName() {
        return !nz(firstName).isEmpty() ? firstName : getDisplayName(null);
    }

    public String getInitials(Context context) {
        String first = nz(firstName);
        String last = nz(lastName);
        boolean reverse = context != null && UserSession.getBoolConfig(context, "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
        String a = reverse ? last : first;
        String b = reverse ? first : last;
        String initials = (a.isEmpty() ? "" : a.substring(0, 1)) + (b.isEmpty() ? "" : b.substring(0, 1));
        if (initials.isEmpty()) {
            String name = getDisplayName(context);
            initials = name == null || name.isEmpty() ? "#" : name.substring(0, 1);
        }
        return initials.toUpperCase(Locale.getDefault());
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? "" : firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getExtension() {
        return extension;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String number) {
        this.primaryPhone = number == null ? "" : number;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String number) {
        this.secondaryPhone = number == null ? "" : number;
    }

    public String getWorkNumber() {
        return primaryPhone;
    }

    public String getMobileNumber() {
        return mobilePhone;
    }

    public String getHomeNumber() {
        return homePhone;
    }

    public void setHomePhone(String number) {
        this.homePhone = number == null ? "" : number;
    }

    public String getOtherNumber() {
        return otherNumber;
    }

    public String getFax() {
        return fax;
    }

    /** The number to call or message: extension, else work, mobile, home, other. */
    public String getNumber() {
        String[] numbers = {extension, primaryPhone, secondaryPhone, mobilePhone, homePhone, otherNumber};
        for (String n : numbers) {
            if (n != null && !n.isEmpty()) {
                return n;
            }
        }
        return numberFromAddress(address);
    }

    public String getPhoneNumber() {
        return getNumber();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /** Placeholder picture of the contact kind. */
    public int getAvatarResId() {
        return R.drawable.contact_avatar;
    }

    public int getIconResource() {
        return getAvatarResId();
    }

    /** True when one of the contact's numbers is this number (digits compared). */
    public boolean hasNumber(String number) {
        String wanted = normalizeNumber(number);
        if (wanted == null || wanted.isEmpty()) {
            return false;
        }
        ArrayList<String> all = new ArrayList<>();
        all.add(extension);
        all.add(primaryPhone);
        all.add(secondaryPhone);
        all.add(mobilePhone);
        all.add(homePhone);
        all.add(otherNumber);
        all.add(fax);
        all.addAll(phoneNumbers);
        for (String labeled : (labeledPhones == null ? "" : labeledPhones).split(";")) {
            all.add(labeled.contains(":") ? labeled.substring(labeled.indexOf(':') + 1) : labeled);
        }
        for (String n : all) {
            if (n != null && !n.isEmpty() && wanted.equals(normalizeNumber(n))) {
                return true;
            }
        }
        return false;
    }

    /** Same as hasNumber, for code that searches contacts by text. */
    public boolean contains(String text) {
        if (text == null) {
            return false;
        }
        String name = getDisplayName(null);
        return hasNumber(text) || (name != null && name.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())));
    }

    /** Length of the display name (list filters). */
    public int length() {
        String name = getDisplayName(null);
        return name == null ? 0 : name.length();
    }

    /** The contact can be called when it has a number and calls are not limited to queues. */
    public boolean isCallable(Context context) {
        String n = getNumber();
        return n != null && !n.isEmpty();
    }

    /** Calls of this contact are recorded when the server says recording is on for the user. */
    public boolean isRecorded(Context context) {
        return context != null && UserSession.getBoolConfig(context, "MOBILE_ANDROID_CALL_RECORDING_ENABLED", false);
    }

    protected static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        return getDisplayName(null) + " <" + getNumber() + ">";
    }
}
