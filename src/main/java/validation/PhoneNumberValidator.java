package validation;

import java.util.Locale;

/** Phone-number and short text helpers. */
public final class PhoneNumberValidator {

    private PhoneNumberValidator() {
    }

    /**
     * True for a full phone number: 10 to 15 digits and nothing else ("5551234567",
     * "15551234567"). Extensions such as "1001" and SIP user names are not phone numbers.
     */
    public static boolean isValid(String number) {
        if (number == null || number.length() < 10 || number.length() > 15) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** String.format with a fixed locale, so the text does not change with the device language. */
    public static String format(String format, Object arg) {
        return String.format(Locale.US, format, arg);
    }

    /**
     * A type name made readable: words split at '_', '-' or spaces, each capitalised and joined
     * with '-' ("instant_meeting" gives "Instant-Meeting", "meeting" gives "Meeting").
     */
    public static String hyphenate(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("[_\\-\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('-');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
