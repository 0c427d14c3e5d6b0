/*
 * Handles pull-to-refresh for both swipe layouts of CallHistoryFragment. Either kind clears and
 * reloads the history, marks a reset as pending so refreshStateUi and the history observer hold
 * back their view changes, and logs event 5 with the fragment's context, which is null once the
 * fragment is detached.
 */
package app.calls;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.CallEventLogger;

public final class CallHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final CallHistoryFragment fragment;

    public CallHistoryRefreshListener(CallHistoryFragment f, int kind) {
        this.kind = kind;
        this.fragment = f;
    }

    @Override
    public final void onRefresh() {
        switch (this.kind) {
            case 0:
                CallHistoryFragment.resetCallHistory();
                CallHistoryFragment.resetPending = true;
                CallEventLogger.logEvent(5, fragment.getContext());
                return;
            default:
                CallHistoryFragment.resetCallHistory();
                CallHistoryFragment.resetPending = true;
                CallEventLogger.logEvent(5, fragment.getContext());
        }
    }
}
