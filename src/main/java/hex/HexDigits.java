package hex;

/** Hex digit values. */
public final class HexDigits {
    private HexDigits() {
    }

    /** 0-15 for '0'-'9', 'a'-'f', 'A'-'F'; any other character throws IllegalArgumentException. */
    public static int decodeHexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }
}
