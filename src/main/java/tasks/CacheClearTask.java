package tasks;

import android.content.Context;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.MessageQueue;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

import app.calls.AppState;
import app.dispatch.EventTask;
import app.listeners.LinphoneSocketListener;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import device.DeviceInfoProvider;
import logging.Logger2;

/**
 * Follow-up work of the realtime socket and of logout, picked by kind:
 * 3 the engine socket closed; 4 the main screen's socket connected (the open conversation is read
 * again), 5 it disconnected; 6 logout: the cached chats, contacts and messages are dropped;
 * 7 the domain contacts changed (read again); 8 agents and 9 queues of the call center changed
 * (queues read again); 14 the device list of "move my call" arrived (the call screen shows it).
 */
public final class CacheClearTask implements Runnable {
    public final int kind;
    public final Object target;

    public CacheClearTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                Logger2.log("LinphoneActivity", "Socket transport closed");
                break;
            case 4:
                Logger2.log("LinphoneActivity", "Socket connected");
                if (ChatAndSMSDetailsFragment.conversationId != null) {
                    ChatAndSMSDetailsFragment.refreshMessages(false);
                }
                break;
            case 5:
                Logger2.log("LinphoneActivity", "Socket disconnected");
                break;
            case 6: {
                LinphoneActivity activity = (LinphoneActivity) target;
                ChatSession.clearSessions(activity);
                MessageQueue.messages.clear();
                synchronized (ContactCallEntry.callEntries) {
                    ContactCallEntry.callEntries.clear();
                }
                ContactCallEntry.favorites.clear();
                ContactCallEntry.onlineUsers.clear();
                PhoneContact.contacts.clear();
                LinphoneActivity.presenceCache.clear();
                Logger2.log("LinphoneActivity", "Caches cleared on logout");
                break;
            }
            case 7: {
                LinphoneActivity activity = socketActivity();
                ContactCallEntry.getInstance().refreshContacts(activity, DeviceInfoProvider.getInstance().deviceId);
                if (AppState.instance != null) {
                    AppState.instance.refresh();
                }
                break;
            }
            case 8:
            case 9: {
                LinphoneActivity activity = socketActivity();
                if (activity.callCenterState != null) {
                    activity.callCenterState.refreshQueues(activity);
                }
                break;
            }
            case 14: {
                CallActivity activity = (CallActivity) ((EventTask) target).target;
                activity.showMoveCallDevices();
                break;
            }
            default:
                throw new IllegalStateException("CacheClearTask kind " + kind);
        }
    }

    /** The main screen of a socket event (target: the EventTask the socket listener started). */
    private LinphoneActivity socketActivity() {
        Object owner = target instanceof EventTask ? ((EventTask) target).target : target;
        return ((LinphoneSocketListener) owner).activity;
    }
}
