/*
 * SnackbarView builds a snackbar under the nearest fitting parent view and can add an action
 * button to it. The action button uses ActionClickListener kind 0, which runs the caller's
 * listener and then dismisses the bar. updateTimeout adjusts the stored duration for
 * accessibility, then writes it into SnackbarScheduler's current or next record while holding the
 * scheduler's lock.
 */
package app.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarView extends BaseTransientBar {

    /**
     * Two theme attributes are read in make. If either one is missing, make inflates a different
     * content layout.
     */
    public static final int[] STYLE_ATTRS = {com.google.android.material.R.attr.snackbarButtonStyle, com.google.android.material.R.attr.snackbarTextViewStyle};
    /**
     * Set by setAction and read by updateTimeout to decide how the timeout is changed.
     */
    public boolean hasAction;
    public final AccessibilityManager accessibilityManager;

    public SnackbarView(Context context, ViewGroup parent, SnackbarContentLayout content, SnackbarContentLayout targetView) {
        super(context, parent, content, targetView);
        accessibilityManager = (AccessibilityManager) parent.getContext().getSystemService("accessibility");
    }

    /**
     * The loop walks up the view tree. A CoordinatorLayout ends the search at once, and so does a
     * FrameLayout with the given id. Any other FrameLayout is kept as a fallback while the search
     * goes on, so a view inside a plain FrameLayout under a CoordinatorLayout ends up using the
     * coordinator.
     */
    public static SnackbarView make(View view, CharSequence text, int length) {
        View parent = view;
        ViewGroup targetView = null;
        do {
            if (parent instanceof CoordinatorLayout) {
                targetView = (ViewGroup) parent;
                break;
            }
            if (parent instanceof FrameLayout) {
                if (parent.getId() == 16908290) {
                    targetView = (ViewGroup) parent;
                    break;
                } else {
                    targetView = (ViewGroup) parent;
                }
            }
            if (parent != null) {
                ViewParent parent2 = parent.getParent();
                parent = (parent2 instanceof View) ? (View) parent2 : null;
            }
        } while (parent != null);
        // If neither kind of parent is found, no snackbar is created.
        if (targetView == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Context mContext = targetView.getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        TypedArray a = mContext.obtainStyledAttributes(STYLE_ATTRS);
        int color = a.getResourceId(0, -1);
        int color2 = a.getResourceId(1, -1);
        a.recycle();
        // The content layout is inflated without attaching it to the parent; the base class
        // receives it as both content and target view.
        SnackbarContentLayout content = (SnackbarContentLayout) mInflater.inflate((color == -1 || color2 == -1) ? 2131558494 : 2131558679, targetView, false);
        SnackbarView snackbar = new SnackbarView(mContext, targetView, content, content);
        ((SnackbarContentLayout) snackbar.container.getChildAt(0)).getMessageView().setText(text);
        snackbar.duration = length;
        return snackbar;
    }

    public final void setAction(CharSequence text, View.OnClickListener listener) {
        SnackbarContentLayout contentLayout = (SnackbarContentLayout) container.getChildAt(0);
        Button actionView = contentLayout.getActionView();

        // An empty label or a null listener hides the button and clears its listener, so a later
        // setAction can remove an action it added earlier.
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            hasAction = false;
        } else {
            hasAction = true;
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new ActionClickListener(this, 0, listener));
        }
    }

    public final void updateTimeout() {
        SnackbarScheduler snackbarManager = SnackbarScheduler.getInstance();
        int length = this.duration;
        int timeout = length;
        // A duration of -2 is kept as it is; every other value may be changed by the accessibility
        // checks below.
        boolean action = timeout == -2;
        if (!action) {
            if (Build.VERSION.SDK_INT >= 29) {
                // Content flags: icons and text, plus controls when an action is shown.
                timeout = accessibilityManager.getRecommendedTimeoutMillis(length, (hasAction ? 4 : 0) | 3);
            } else {
                // Before API 29, a bar with an action gets -2 when touch exploration is on.
                // Otherwise the duration is left unchanged.
                if (hasAction && accessibilityManager.isTouchExplorationEnabled()) {
                    timeout = -2;
                }
            }
        }
        SnackbarCallback callback = this.callback;

        synchronized (snackbarManager.lock) {
            // For the bar on screen, the new timeout is stored, its pending messages are removed
            // and the timeout is scheduled again.
            if (snackbarManager.isCurrent(callback)) {
                TimeoutRecord currentSnackbar = snackbarManager.current;
                currentSnackbar.timeout = timeout;
                snackbarManager.handler.removeCallbacksAndMessages(currentSnackbar);
                snackbarManager.scheduleTimeout(snackbarManager.current);
            } else {
                TimeoutRecord nextSnackbar = snackbarManager.next;
                // A queued record with the same callback is updated in place; otherwise a new
                // record replaces whatever was queued next.
                if (nextSnackbar != null && callback != null && nextSnackbar.callbackRef.get() == callback) {
                    snackbarManager.next.timeout = timeout;
                } else {
                    snackbarManager.next = new TimeoutRecord(timeout, callback);
                }
                TimeoutRecord timeoutRecord = snackbarManager.current;
                // If there is no current record, or it is not valid, the next record is shown
                // right away.
                if (timeoutRecord == null || !snackbarManager.isValid(timeoutRecord, 4)) {
                    snackbarManager.current = null;
                    snackbarManager.showNext();
                }
            }
        }
    }
}
