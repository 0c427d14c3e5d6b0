/*
 * A serializable two-value tuple compared by value. Equality checks both components with areEqual,
 * and toString prints "(first, second)".
 */
package common;

import logging.Logger2;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Pair))
            return false;
        Object first = this.first;
        Pair pair = (Pair) other;
        Object otherFirst = pair.first;
        return Logger2.areEqual(first, otherFirst) && Logger2.areEqual(this.second, pair.second);
    }

    public final int hashCode() {
        Object firstValue = this.first;

        int hashCode = firstValue == null ? 0 : firstValue.hashCode();

        Object secondValue = this.second;

        // Null components hash as 0, and the first is weighted by 31 so swapped pairs usually
        // differ. For example, hashes 1 and 2 give 33, while 2 and 1 give 63.
        return ((hashCode * 31) + (secondValue != null ? secondValue.hashCode() : 0));
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
