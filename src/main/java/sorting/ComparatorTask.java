package sorting;

import com.lanralin.snapmobileandroid.objects.ChatSession;

import java.util.Comparator;

/**
 * A comparator chosen by kind: 10 orders chat sessions newest first (by last timestamp);
 * 11 and 12 order participant strings in natural (String) order, so that a participant set
 * always joins to the same conversation id.
 */
public final class ComparatorTask implements Comparator<Object> {
    public final int kind;

    public ComparatorTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (kind == 10) {
            String a = ((ChatSession) first).lastTimestamp;
            String b = ((ChatSession) second).lastTimestamp;
            return compareText(b, a);
        }
        return compareText((String) first, (String) second);
    }

    /** String order with null first. */
    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
