package com.lanralin.snapmobileandroid.utilities;

/**
 * Pretty-prints a number for display: 10 digits as "(555) 010-2000", 11 digits starting with 1
 * as "+1 (555) 010-2000", 7 digits as "010-2000"; names, extensions and SIP addresses are shown
 * as they are (a SIP address without its "sip:" and domain).
 */
public final class DisplayNameFormatter {
    private DisplayNameFormatter() {
    }

    public static String format(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        boolean sip = text.startsWith("sip:");
        if (sip) {
            text = text.substring(4);
        }
        int at = text.indexOf('@');
        // a number at a domain loses the domain; an e-mail address stays whole
        if (at > 0 && (sip || text.substring(0, at).matches("[+0-9()\\-. ]+"))) {
            text = text.substring(0, at);
        }
        if (!text.matches("[+0-9()\\-. ]+")) {
            return text;
        }
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            return "+1 (" + digits.substring(1, 4) + ") " + digits.substring(4, 7) + "-" + digits.substring(7);
        }
        if (digits.length() == 10) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        if (digits.length() == 7) {
            return digits.substring(0, 3) + "-" + digits.substring(3);
        }
        return text;
    }
}
