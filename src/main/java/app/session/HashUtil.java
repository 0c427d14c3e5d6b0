/*
 * Computes a lower-case hex MD5 string of text after trimming and lower-casing it.
 */
package app.session;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/** Hex MD5 of the trimmed, lower-case text (the gravatar hash of an email address). */
final class HashUtil {
    private HashUtil() {
    }

    static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.trim().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff, and
                // %02x keeps two digits.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any checked error from MessageDigest is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
