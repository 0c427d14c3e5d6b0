/*
 * Handles pull-to-refresh for ChatAndSMSFragment, one instance per swipe layout, told apart by
 * kind. Every kind takes the same three steps: set the fragment's refreshing flag, call
 * refreshMessages, and log event 5 with the fragment's context, which is null once the fragment is
 * detached.
 */
package app.calls;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;

public final class ChatAndSmsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final ChatAndSMSFragment fragment;

    public ChatAndSmsRefreshListener(ChatAndSMSFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        ChatAndSMSFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                // The flag is set before refreshMessages runs, so the fragment is already marked
                // as refreshing during that call.
                fragment.refreshing = true;
                fragment.refreshMessages();
                CallEventLogger.logEvent(5, fragment.getContext());
                return;
            default:
                fragment.refreshing = true;
                fragment.refreshMessages();
                CallEventLogger.logEvent(5, fragment.getContext());
        }
    }
}
