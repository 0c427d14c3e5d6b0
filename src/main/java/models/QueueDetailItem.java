package models;

import java.util.Objects;

/**
 * A caller waiting in a call queue, as the realtime socket reports it. Every string defaults to ""
 * and every number to 0, so a fresh item is the list's load-more placeholder. Two items are the same
 * caller when session key and domain match.
 */
public final class QueueDetailItem {
    public String sessionKey = "";
    public String domain = "";
    public String queueName = "";
    public String timeQueued = "";
    /**
     * Seconds the caller had already waited when the item was made.
     */
    public int queuedSecond = 0;
    public String fromName = "";
    public String fromUser = "";
    public String entryStatus = "";
    public String prioritized = "";
    public String remove = "";
    /**
     * "yes" shows the row's extra actions.
     */
    public String extraVisible = "";
    /**
     * SystemClock.elapsedRealtime() when the item was made; the wait timer counts from here.
     */
    public long enqueuedAt = 0L;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueueDetailItem)) {
            return false;
        }
        QueueDetailItem other = (QueueDetailItem) o;
        return Objects.equals(sessionKey, other.sessionKey) && Objects.equals(domain, other.domain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionKey, domain);
    }
}
