/*
 * Parses decimal strings into Integer or Long and returns null instead of throwing for empty
 * input, a lone sign, a non-digit or overflow. Both methods read an optional leading '+' or '-'.
 * They then build the value as a negative number, checked against a limit chosen by the sign
 * before each multiply and subtract. At the end they negate it unless the sign was '-'.
 */
package app.text;

import kotlin.text.CharsKt;
import logging.Logger2;

public abstract class NumberParsingKt extends TextBase {
    public static Integer toIntOrNull(String string) {
        CharsKt.checkRadix(10);
        int length = string.length();
        if (length == 0) {
            return null;
        }
        int result = 0;
        char first = string.charAt(0);
        int limit = -Integer.MAX_VALUE;
        int index;
        boolean negative;
        // A first character below '0' (48) can only be a sign: a sign with nothing after it, or
        // any other such character, gives null. '-' widens the limit to Integer.MIN_VALUE so that
        // one extra value fits.
        if (Integer.compare(first, 48) < 0) {
            index = 1;
            if (length == 1) {
                return null;
            }
            if (first == '-') {
                limit = Integer.MIN_VALUE;
                negative = true;
            } else {
                if (first != '+') {
                    return null;
                }
                negative = false;
            }
        } else {
            negative = false;
            index = 0;
        }
        // The value is accumulated as a negative number so that Integer.MIN_VALUE fits;
        // the overflow threshold starts loose and is tightened to limit / 10 once reached.
        int limitBeforeMultiply = -59652323;
        for (; index < length; index++) {
            // Character.digit also accepts non-ASCII decimal digits, so such strings parse too.
            int digit = Character.digit((int) string.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            // The first time result passes the loose threshold, the threshold is tightened to
            // limit / 10; passing the tightened one means result * 10 would overflow.
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -59652323) {
                    return null;
                }
                limitBeforeMultiply = limit / 10;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            int multiplied = result * 10;
            // Tests result * 10 - digit against limit without overflowing: for "2147483648" the
            // last step has -2147483640 < -2147483647 + 8, giving null, while "-2147483648" passes
            // because its limit is Integer.MIN_VALUE.
            if (multiplied < limit + digit) {
                return null;
            }
            result = multiplied - digit;
        }
        // result is never positive, so it is returned as is for '-' and negated otherwise.
        return negative ? Integer.valueOf(result) : Integer.valueOf(-result);
    }

    public static Long toLongOrNull(String string) {
        CharsKt.checkRadix(10);
        int length = string.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char first = string.charAt(0);
        long limit = -Long.MAX_VALUE;
        boolean negative;
        // Same scheme in long arithmetic; negative is first set for any sign, then reset to false
        // when the sign is '+'.
        if (Integer.compare(first, 48) < 0) {
            negative = true;
            if (length == 1) {
                return null;
            }
            if (first == '-') {
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                if (first != '+') {
                    return null;
                }
                negative = false;
                index = 1;
            }
        } else {
            negative = false;
        }
        // The value is accumulated as a negative number so that Long.MIN_VALUE fits;
        // the overflow threshold starts loose and is tightened to limit / 10 once reached.
        long result = 0L;
        long limitBeforeMultiply = -256204778801521550L;
        for (; index < length; index++) {
            int digit = Character.digit((int) string.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -256204778801521550L) {
                    return null;
                }
                limitBeforeMultiply = limit / 10;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            long multiplied = result * 10;
            long digitValue = digit;
            if (multiplied < limit + digitValue) {
                return null;
            }
            result = multiplied - digitValue;
        }
        return negative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
