package app.text;

import callbacks.NextMatch;

/** Finds the next of its delimiters in a text, from an index. */
public final class RangeFinder implements NextMatch {
    public final String[] delimiters;
    public final boolean ignoreCase;

    public RangeFinder(String[] delimiters, boolean ignoreCase) {
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    /** {index, length} of the first delimiter found at or after from, or null if none. */
    public int[] find(CharSequence input, int from) {
        String text = input.toString();
        for (int i = Math.max(from, 0); i <= text.length(); i++) {
            for (String delimiter : delimiters) {
                if (text.regionMatches(ignoreCase, i, delimiter, 0, delimiter.length())) {
                    return new int[]{i, delimiter.length()};
                }
            }
        }
        return null;
    }
}
