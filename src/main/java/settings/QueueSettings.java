package settings;

/**
 * Settings of the queue agents list: the number of agents read per page and the status filter.
 */
public final class QueueSettings {
    public static final int PAGE_SIZE = 50;
    public int pageSize = PAGE_SIZE;
    public boolean showInactive = true;
}
