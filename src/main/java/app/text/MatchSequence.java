/*
 * Kotlin Sequence that keeps an input text, a start index, a limit and a match callback, all fixed
 * at construction; iteration is handed to MatchIterator, which receives this object.
 */
package app.text;

import java.util.Iterator;

import logging.Logger2;
import kotlin.sequences.Sequence;
import callbacks.NextMatch;

public final class MatchSequence implements Sequence {
    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    public final NextMatch nextMatch;

    public MatchSequence(
            CharSequence input,
            int startIndex,
            int limit,
            RangeFinder nextMatch) {
        Logger2.checkParameter(input, "input");
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.nextMatch = nextMatch;
    }

    @Override
    public final Iterator iterator() {
        // Each call creates a new MatchIterator bound to this sequence, so separate iterations
        // never share an iterator.
        return new MatchIterator(this);
    }
}
