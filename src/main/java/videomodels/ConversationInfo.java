package videomodels;

/**
 * Paging request for a meeting's private conversations: the first row to read and whether the
 * lists are being refreshed.
 */
public final class ConversationInfo {
    public final int start;
    public final boolean refresh;

    public ConversationInfo(int start, boolean refresh) {
        this.start = start;
        this.refresh = refresh;
    }
}
