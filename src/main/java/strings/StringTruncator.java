package strings;

/** Trims keys and values to a maximum length. */
public final class StringTruncator {

    private StringTruncator() {
    }

    /** The text trimmed and cut to at most max characters; null stays null. */
    public static String truncate(int max, String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.length() > max ? trimmed.substring(0, max) : trimmed;
    }
}
