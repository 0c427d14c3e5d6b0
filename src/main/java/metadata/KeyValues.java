package metadata;

/** A session's custom key text, cut to a maximum length; update tells whether it changed. */
public final class KeyValues {
    public final int maxLength;
    public String value;

    public KeyValues(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Sets the value (cut to maxLength); true when it differs from the one held. */
    public synchronized boolean update(String newValue) {
        String cut = newValue != null && newValue.length() > maxLength ? newValue.substring(0, maxLength) : newValue;
        if (cut == null ? value == null : cut.equals(value)) {
            return false;
        }
        value = cut;
        return true;
    }
}
