package limits;

import java.util.List;

/** A list with its maximum number of entries. */
public final class LimitedList {
    public List entries;
    public int maxEntries;
}
