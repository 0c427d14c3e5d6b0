package android.support.v4.media;

import android.content.Context;

import app.calls.AppState;
import app.chat.ChatCallback;
import app.chat.TaskRunnable;
import app.settings.IFrameFragment;
import app.support.BackgroundTask;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

/**
 * The app's small task holder (not part of the support library); {@link #g} is the screen or
 * task it serves. Kinds: 14 portal page (g = IFrameFragment, a = refresh-token form body,
 * b = Base64 client credentials): fetches the portal JWT on this worker thread and loads the page;
 * 8 the JWT reply on the main thread (g = the JWT map, a = context, b = the kind-14 holder);
 * 12 presence shown in the chat bubble; 20 presence shown in the contacts tab.
 */
public final class e_2 implements Runnable {
    public final Object g;
    public final Object a;
    public final Object b;
    public final int kind;

    public e_2(Object g, Object a, Object b, int kind) {
        this.g = g;
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14: {
                IFrameFragment fragment = (IFrameFragment) g;
                Context context = fragment.getContext();
                if (context == null) {
                    return;
                }
                new BackgroundTask((String) a, (String) b, context.getApplicationContext(), this).run();
                break;
            }
            case 8:
                new TaskRunnable(b, 8, g).run();
                break;
            case 12: {
                ChatAndSmsDetailsBubbleActivity activity = ((ChatCallback) ((TaskRunnable) g).target).activity;
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            }
            case 20: {
                AppState contacts = AppState.instance;
                if (contacts != null && contacts.isAdded()) {
                    contacts.refresh();
                }
                break;
            }
            default:
                break;
        }
    }
}
