package app.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/** An SMS number of the user (smsnumber read), with its carrier and what it can send. */
public class PhoneNumber implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The user's SMS numbers, in the order the server gave them. */
    public static ArrayList<PhoneNumber> numbers = new ArrayList<>();
    /** The SMS numbers that can send MMS. */
    public static final ArrayList<PhoneNumber> mmsNumbers = new ArrayList<>();
    /** Numbers of the contact a screen offers to message. */
    public static ArrayList<PhoneNumber> contactPhoneNumbers = new ArrayList<>();

    public String number;
    public String carrier;
    /** Can send and receive SMS. */
    public boolean smsCapable = true;
    public boolean mmsCapable;
    /** Can send group messages (the server's groupMMSCapable). */
    public boolean restricted;

    public PhoneNumber(String number, String carrier, boolean mmsCapable, boolean groupMmsCapable) {
        this.number = number;
        this.carrier = carrier == null ? "" : carrier;
        this.mmsCapable = mmsCapable;
        this.restricted = groupMmsCapable;
    }

    public boolean isMMSCapable() {
        return mmsCapable || restricted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneNumber)) {
            return false;
        }
        return Objects.equals(number, ((PhoneNumber) o).number);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(number);
    }

    @Override
    public String toString() {
        return number == null ? "" : number.toLowerCase(Locale.US);
    }
}
