package app.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Base of SnackbarView over Material's bottom bar: Material lays the bar out and animates it,
 * while the app's SnackbarScheduler decides when it shows and how long it stays.
 */
public abstract class BaseTransientBar extends BaseTransientBottomBar<SnackbarView> {
    /** The bar's own layout; its first child is the content (message and action). */
    public final ViewGroup container;
    /** Requested length: -1 short, 0 long, -2 until dismissed, else milliseconds. */
    public int duration;
    /** How the queue reaches this bar. */
    public final SnackbarCallback callback;
    private boolean queued;

    protected BaseTransientBar(Context context, ViewGroup parent, View content, com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        this.container = view;
        this.callback = new SnackbarCallback() {
            @Override
            public void show() {
                queued = true;
                BaseTransientBar.super.show();
            }

            @Override
            public void dismiss(int event) {
                BaseTransientBar.super.dispatchDismiss(event);
            }
        };
        addCallback(new BaseCallback<SnackbarView>() {
            @Override
            public void onDismissed(SnackbarView bar, int event) {
                SnackbarScheduler.getInstance().onDismissed(callback);
            }
        });
    }

    /** Shown through the queue the bar stays until the queue takes it away; shown directly, for its length. */
    @Override
    public int getDuration() {
        return queued ? LENGTH_INDEFINITE : duration;
    }

    @Override
    public void dispatchDismiss(int event) {
        super.dispatchDismiss(event);
    }
}
