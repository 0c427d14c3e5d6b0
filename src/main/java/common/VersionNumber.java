/*
 * The fixed version 1.9.0, stored as one packed integer so that ordering, equality and hashing all
 * work on a single int.
 */
package common;

import kotlin.ranges.IntRange;

import logging.Logger2;

public final class VersionNumber implements Comparable {
    public static final VersionNumber CURRENT = new VersionNumber();
    public final int code;

    public VersionNumber() {
        int number = 1;
        // The range checks test constant components 1, 9 and 0, all within 0 to 255, so this
        // exception is never thrown.
        if (!new IntRange(0, 255).contains(number) || !new IntRange(0, 255).contains(9) || !new IntRange(0, 255).contains(0))
            throw new IllegalArgumentException("Version components are out of range: 1.9.0".toString());
        // 1.9.0 packed as (major << 16) | (minor << 8) | patch
        code = 67840;
    }

    public final int compareTo(Object other) {
        VersionNumber other2 = (VersionNumber) other;
        Logger2.checkParameter(other2, "other");
        // Subtracting packed codes orders by major, then minor, then patch. For example, 1.9.0
        // minus 1.8.0 (67584) is 256, a positive result.
        return this.code - other2.code;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VersionNumber)) {
            other = null;
        }
        VersionNumber versionNumber = (VersionNumber) other;
        if (versionNumber == null) {
            return false;
        }
        if (this.code != versionNumber.code) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.code;
    }

    public final String toString() {
        // The text is fixed and matches the packed code.
        return "1.9.0";
    }
}
