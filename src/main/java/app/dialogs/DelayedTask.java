/*
 * Runs one of several posted jobs, chosen by kind and acting on target; text is used only as the
 * new conversation name of kind 1. Kinds 1, 23 and 24 post to the backend through ApiClient and
 * log the reply. Kinds 27 and 28 post this same object again, to keep trying or to keep ticking.
 * An unknown kind throws IllegalStateException.
 */
package app.dialogs;

import android.content.Context;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.linphone.core.Core;

import java.net.URLEncoder;

import api.ApiClient;
import app.chat.ChatDialogClickListener;
import app.chat.MediaSendTask;
import app.listeners.LinphoneManager;
import app.session.UserSession;
import logging.Logger2;
import network.RequestOptions;
import queue.adapters.QueueDetailsAdapter;

/**
 * One Runnable for several small jobs posted to a thread or handler, picked by kind:
 * 1 rename the open conversation (fragment), 22 refresh the bubble's contact after a contacts
 * reload, 23 delete and 24 leave the bubble's conversation, 27 redo the app's foreground
 * registration once the SIP core exists, 28 tick the queue wait timers every second.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String text;

    /**
     * No text: for kinds that need none.
     */
    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.text = null;
    }

    /**
     * The argument order differs from the other constructor: target and text come first.
     */
    public DelayedTask(Object target, String text, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) target;
                Context context = fragment.getContext();
                // A detached fragment has no context, so nothing is sent.
                if (context == null) {
                    break;
                }
                try {
                    // Only the name is URL-encoded, as UTF-8, so a name like "Team A&B" goes out
                    // as Team+A%26B and cannot split the form body; the other values are inserted
                    // as they are.
                    String data = "object=messagesession&action=update&domain=" + UserSession.getDomain()
                            + "&user=" + UserSession.getUser()
                            + "&session_id=" + ChatAndSMSDetailsFragment.conversationId
                            + "&session_name=" + URLEncoder.encode(text, "utf-8")
                            + "&send_update_message=yes";
                    String response = ApiClient.post(UserSession.instance.baseUrl, data, new RequestOptions(-1, 4),
                            VolleyUtility.getRequestQueue(context));
                    if (response != null) {
                        Logger2.log("Set name response", response);
                    }
                } catch (Exception e) {
                    // Failures, whether in encoding or in the request, are only printed and the
                    // job ends.
                    e.printStackTrace();
                }
                break;
            }
            case 22:
                ((MediaSendTask) target).activity.updateChatContact();
                break;
            case 23:
            case 24: {
                ChatAndSmsDetailsBubbleActivity activity = ((ChatDialogClickListener) target).activity;
                // Kind 23 sends action delete and kind 24 sends leave; the rest of the body is the
                // same.
                String data = "object=messagesession&action=" + (kind == 23 ? "delete" : "leave")
                        + "&domain=" + UserSession.getDomain()
                        + "&user=" + UserSession.getUser()
                        + "&session_id=" + ChatAndSmsDetailsBubbleActivity.sessionId;
                try {
                    String response = ApiClient.post(UserSession.instance.baseUrl, data, new RequestOptions(-1, 4),
                            VolleyUtility.getRequestQueue(activity));
                    Logger2.log("ChatAndSmsDetailsBubbleActivity", "Session " + (kind == 23 ? "delete" : "leave")
                            + " response: " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish is posted to the UI thread and runs whether the request worked or failed.
                activity.runOnUiThread(activity::finish);
                break;
            }
            case 27: {
                MyApp app = (MyApp) target;
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    app.updateAccountRegistration(core);
                } else {
                    // The core is still starting: look again shortly.
                    app.mainHandler.postDelayed(this, 500L);
                }
                break;
            }
            case 28: {
                QueueDetailsAdapter adapter = (QueueDetailsAdapter) target;
                adapter.notifyDataSetChanged();
                // Reposts itself each second, so the list redraws its wait times until this
                // runnable is removed from the handler.
                adapter.handler.postDelayed(this, 1000L);
                break;
            }
            default:
                throw new IllegalStateException("DelayedTask kind " + kind);
        }
    }
}
