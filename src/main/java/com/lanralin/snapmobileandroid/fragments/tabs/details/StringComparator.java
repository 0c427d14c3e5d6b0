/*
 * Orders objects cast to String by String.compareTo, which is case-sensitive and compares UTF-16
 * code units one by one. Every branch of the mode switches does this same comparison, so mode has
 * no effect on the result.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import java.util.Comparator;

public final class StringComparator implements Comparator {

    public final int mode;

    public StringComparator(int parcelable) {
        this.mode = parcelable;
    }

    @Override
    public final int compare(Object snapchatThreadCountInfo, Object snapchatThreadCountInfo2) {

        int mode = this.mode;

        switch (mode) {
            case 0:

                // Both arguments must be non-null Strings: any other type throws
                // ClassCastException, and a null throws NullPointerException. For example, "B"
                // sorts before "a" because 'B' is 66 and 'a' is 97, so compareTo returns -31.
                String str0 = (String)snapchatThreadCountInfo;
                String str1 = (String)snapchatThreadCountInfo2;
                int compareMode0 = 0;

                switch (mode) {
                    case 0:
                        compareMode0 = str0.compareTo(str1);
                        break;
                    default:
                        compareMode0 = str0.compareTo(str1);
                        break;
                }

                return compareMode0;

            default:

                String str2 = (String)snapchatThreadCountInfo;
                String str3 = (String)snapchatThreadCountInfo2;
                int compareMode1 = 0;

                switch (mode) {
                    case 0:
                        compareMode1 = str2.compareTo(str3);
                        break;
                    default:
                        compareMode1 = str2.compareTo(str3);
                        break;
                }

                return compareMode1;
        }
    }

}
