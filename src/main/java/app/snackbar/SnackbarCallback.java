package app.snackbar;

/**
 * What the snackbar queue (SnackbarScheduler) tells a bar: show it now, or take it away with a
 * dismiss event (2 timeout, 4 replaced by the next one).
 */
public interface SnackbarCallback {
    void show();

    void dismiss(int event);
}
