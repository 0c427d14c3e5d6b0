/*
 * Performs one of two UI jobs when run, chosen by kind. With kind 0 it shows the soft keyboard for
 * a View, first through a window insets controller when useInsets is set and one can be found,
 * otherwise through InputMethodManager. Any other kind finishes a conversation refresh on a
 * ChatAndSMSFragment. It clears the shared fetching flag, publishes a copy of the shared session
 * list unless the boolean is set, stops both swipe-refresh spinners and refreshes the fragment's
 * state UI.
 */
package ui.flow;

import content.LegacyHolder;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import core.ViewSupport;
import logging.Logger2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.viewmodel.DialerViewModel;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.objects.ChatSession;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UiUpdateTask implements Runnable {
    public final int kind;       // 0 = show the soft keyboard; otherwise ChatAndSMS onUpdate
    public final Object target;  // View for 0, ChatAndSMSFragment otherwise
    public final boolean useInsets;  // 0: try the window insets controller first; otherwise: skip the list update

    public UiUpdateTask(int kind, Object target, boolean useInsets) {
        this.kind = kind;
        this.target = target;
        this.useInsets = useInsets;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                View view = (View) target;
                if (useInsets) {
                    WindowInsetsControllerCompat controller = null;
                    WeakHashMap viewMap = ViewSupport.viewMap;
                    // On API 30 and above, ViewCompat supplies the controller straight from the
                    // view.
                    if (Build.VERSION.SDK_INT >= 30) {
                        controller = ViewCompat.getWindowInsetsController(view);
                    } else {
                        // On older APIs, ContextWrapper layers are unwrapped until an Activity is
                        // found and its window backs the controller; a non-wrapper context or an
                        // Activity without a window leaves the controller null.
                        Context ctx = view.getContext();
                        while (true) {
                            if (ctx instanceof ContextWrapper) {
                                if (ctx instanceof Activity) {
                                    Activity act = (Activity) ctx;
                                    Window w = act.getWindow();
                                    controller = null;
                                    if (w != null) {
                                        controller = new WindowInsetsControllerCompat(w, view);
                                    }
                                } else {
                                    ctx = ((ContextWrapper) ctx).getBaseContext();
                                    continue;
                                }
                            } else {
                                controller = null;
                            }
                            break;
                        }
                    }
                    // Returning here means the InputMethodManager fallback runs only when
                    // useInsets is false or no controller was obtained.
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                Context ctx = view.getContext();
                Object holder = LegacyHolder.value;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                ContextCompat.getSystemService(ctx, InputMethodManager.class).showSoftInput(view, 1);
                return;
            }
            default: {
                ChatAndSMSFragment target2 = (ChatAndSMSFragment) target;
                boolean flag = useInsets;
                // The shared static fetching flag is cleared whatever the boolean says.
                ChatSession.fetching = false;
                Logger2.log("ChatAndSMSFragment", "onUpdate");

                ArrayList conversations = ChatSession.sessions;
                Logger2.log("ChatAndSMSFragment", "6 UCSize: " + conversations.size());

                DialerViewModel model = target2.viewModel;
                // LiveData.setValue must be called on the main thread, so this branch has to be
                // posted there. With the flag set or no view model, nothing is published, but the
                // spinners still stop.
                if (model != null && !flag) {
                    // A new list is handed over, so later changes to the shared sessions list do
                    // not alter the value observers already received.
                    ArrayList copy = new ArrayList<>(conversations);
                    model.liveData.setValue(copy);
                }

                target2.refreshing = false;

                // Both refresh layouts are stopped, each behind its own null check, so neither one
                // keeps spinning.
                SwipeRefreshLayout refresh = target2.contentRefresh;
                if (refresh != null) {
                    refresh.setRefreshing(false);
                }
                SwipeRefreshLayout mUnread = target2.emptyRefresh;
                if (mUnread != null) {
                    mUnread.setRefreshing(false);
                }

                Logger2.log("ChatAndSMSFragment", "Retrieved " + conversations.size() + " conversations");
                Logger2.log("ChatAndSMSFragment", "7 UCSize: " + conversations.size());

                int mode = ChatAndSMSFragment.state;
                // Runs last, so the state UI sees refreshing already set to false and both
                // spinners stopped.
                target2.refreshStateUI();
            }
        }
    }
}
