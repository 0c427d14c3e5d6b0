package app.check;

/** Argument checks of the download helpers. */
public final class MimeValidator {
    private MimeValidator() {
    }

    /** Throws when a buffer size is negative. */
    public static void checkCapacity(int capacity, String name) {
        if (capacity < 0) {
            throw new IllegalArgumentException(name + " must not be negative: " + capacity);
        }
    }
}
