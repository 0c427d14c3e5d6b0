/*
 * Computes each range lazily on the first hasNext or next call, then keeps it until next hands it
 * out.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ranges.IntRange;

/**
 * Iterates the ranges of a MatchSequence's input between its delimiter matches: "a,b" split at
 * "," gives 0..0 and 2..2. With a limit, at most limit ranges are given, the last one running to
 * the end.
 */
public final class MatchIterator implements Iterator<IntRange> {
    private final MatchSequence sequence;
    /**
     * -1 means no item computed yet, 0 means done, 1 means nextItem is ready.
     */
    private int nextState = -1;
    private int currentStartIndex;
    private int nextSearchIndex;
    private IntRange nextItem;
    private int counter;

    public MatchIterator(MatchSequence sequence) {
        this.sequence = sequence;
        int length = sequence.input.length();
        // The start index is clamped into 0..length, so a negative start begins at 0.
        this.currentStartIndex = Math.min(Math.max(sequence.startIndex, 0), length);
        this.nextSearchIndex = currentStartIndex;
    }

    private void calcNext() {
        int length = sequence.input.length();
        if (nextSearchIndex < 0) {
            nextState = 0;
            nextItem = null;
            return;
        }
        // The counter rises on each computed range: with limit 2, the second range runs to the
        // end. A search index past the end also yields the final range.
        if ((sequence.limit > 0 && ++counter >= sequence.limit) || nextSearchIndex > length) {
            nextItem = new IntRange(currentStartIndex, length - 1);
            nextSearchIndex = -1;
        } else {
            // Only a RangeFinder can find delimiters; any other matcher gives the whole rest as
            // one range.
            int[] match = sequence.nextMatch instanceof RangeFinder
                    ? ((RangeFinder) sequence.nextMatch).find(sequence.input, nextSearchIndex) : null;
            if (match == null) {
                nextItem = new IntRange(currentStartIndex, length - 1);
                nextSearchIndex = -1;
            } else {
                nextItem = new IntRange(currentStartIndex, match[0] - 1);
                currentStartIndex = match[0] + match[1];
                // An empty delimiter would match at the same index forever, so the search moves
                // one character on: "" in "ab" gives 0..-1, then the next search starts at 1.
                nextSearchIndex = currentStartIndex + (match[1] == 0 ? 1 : 0);
            }
        }
        nextState = 1;
    }

    @Override
    public boolean hasNext() {
        if (nextState == -1) {
            calcNext();
        }
        return nextState == 1;
    }

    @Override
    public IntRange next() {
        if (nextState == -1) {
            calcNext();
        }
        if (nextState == 0) {
            throw new NoSuchElementException();
        }
        IntRange result = nextItem;
        nextItem = null;
        nextState = -1;
        return result;
    }
}
