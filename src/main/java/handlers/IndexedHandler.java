package handlers;

/** An analytics event handler slot, identified by its index. */
public final class IndexedHandler {
    public final int index;

    public IndexedHandler(int index) {
        this.index = index;
    }
}
