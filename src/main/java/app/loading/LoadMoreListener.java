package app.loading;

/**
 * A paged list asks for its next page when scrolled to the end.
 */
public interface LoadMoreListener {
    void loadData();
}
