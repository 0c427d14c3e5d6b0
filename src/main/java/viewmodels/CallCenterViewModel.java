/*
 * Holds the agent's call-center state for the screens: the queue repository, one shared f_2 object
 * exposed under two fields, today's statistics and the waiting-callers model. setAgentStatus turns
 * a numeric status into a label, sends two updates through VolleyUtility (availability, then the
 * status message) and updates the local state at once. Both answers come back to this object; a
 * successful availability update or any failure reloads the queues.
 */
package viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import app.callcenter.DailyStatsRepository;
import app.callcenter.QueueRepository;
import app.prerequisite.QueueCallersViewModel;

import com.google.gson.internal.f_2;

import app.session.UserSession;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

import logging.Logger2;

/**
 * Call-center state of the agent: the queues (one shared QueueRepository, also reached through
 * queues and callState), the waiting callers (queueHolder.queueRef), today's statistics and the agent status.
 */
public final class CallCenterViewModel extends AndroidViewModel implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Request codes given to VolleyUtility so onResult can tell the availability update from the
     * message update.
     */
    public static final int REQUEST_AGENT_STATUS = 1;
    public static final int REQUEST_STATUS_MESSAGE = 2;

    public final QueueRepository queueRepository;
    public final f_2 queues;
    public final f_2 callState;
    public final DailyStatsRepository statsRepository = new DailyStatsRepository();
    public final QueueHolder queueHolder = new QueueHolder();

    /**
     * Holds the waiting-callers model under queueRef.
     */
    public static final class QueueHolder {
        public final QueueCallersViewModel queueRef = new QueueCallersViewModel();
    }

    public CallCenterViewModel(Application application) {
        super(application);
        queueRepository = QueueRepository.getInstance(application);
        // The f_2 object is created once and kept in the static f_2.k, so a view model made later
        // reuses it instead of making its own.
        if (f_2.k == null) {
            f_2.k = new f_2(application, 14);
        }
        // queues and callState refer to the same object.
        queues = f_2.k;
        callState = f_2.k;
    }

    public final void refreshQueues(Context context) {
        queueRepository.load(context, true);
    }

    public final void setStatusMessage(String message) {
        queueRepository.source.setStatusMessage(message);
    }

    /**
     * Sets the agent status. 0 makes the agent available in its queues and 1 unavailable; 2
     * after-call, 3 meeting, 4 working remotely, 5 team break, 6 restroom, 7 lunch and 9 break make
     * it unavailable with that status message; 8 does so with the given custom message.
     */
    public final void setAgentStatus(int status, Context context, String message) {
        // Only status 0 counts as available; every other value, including unknown ones, sends
        // entry_status manual.
        boolean online = status == 0;
        String label;
        switch (status) {
            case 0:
                label = context.getString(R.string.online_status_message_label);
                break;
            case 1:
                label = context.getString(R.string.offline_status_message_label);
                break;
            case 2:
                label = context.getString(R.string.aftercall_status_message_label);
                break;
            case 3:
                label = context.getString(R.string.meeting_status_message_label);
                break;
            case 4:
                label = context.getString(R.string.working_remotely_status_message_label);
                break;
            case 5:
                label = context.getString(R.string.team_break_status_message_label);
                break;
            case 6:
                label = context.getString(R.string.restroom_status_message_label);
                break;
            case 7:
                label = context.getString(R.string.lunch_status_message_label);
                break;
            case 9:
                label = context.getString(R.string.break_status_message_label);
                break;
            // Reached by status 8 and any number not listed; a null message becomes an empty
            // label.
            default:
                label = message != null ? message : "";
                break;
        }
        Logger2.debug("CALL_CENTER", "setAgentStatus: " + status + " online: " + online + " message: " + label);

        HashMap<String, String> agent = new HashMap<>();
        agent.put("object", "agent");
        agent.put("action", "update");
        agent.put("format", "json");
        agent.put("domain", UserSession.getDomain());
        agent.put("user", UserSession.getUser());
        // available or manual is all that separates an online from an offline update; the label is
        // sent in the second request.
        agent.put("entry_status", online ? "available" : "manual");
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, agent, this, this, this, REQUEST_AGENT_STATUS, null);

        HashMap<String, String> subscriber = new HashMap<>();
        subscriber.put("object", "subscriber");
        subscriber.put("action", "update");
        subscriber.put("format", "json");
        subscriber.put("domain", UserSession.getDomain());
        subscriber.put("user", UserSession.getUser());
        subscriber.put("message", label);
        // The label is sent even when empty, e.g. status 8 with a null message sends an empty
        // status message.
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, subscriber, this, this, this, REQUEST_STATUS_MESSAGE, null);

        // The screen follows at once; the queue reload after the answer confirms it.
        UserSession.instance.message = label;
        // postValue can be called off the main thread; observers get the new availability on a
        // later main-thread pass.
        queueRepository.source.availability.postValue(online);
        setStatusMessage(label);
    }

    @Override
    public final void onResult(int requestCode, Object extra, String response) {
        if (requestCode == REQUEST_AGENT_STATUS) {
            // Only the availability request reloads on success; a successful message update needs
            // nothing further.
            queueRepository.load(getApplication(), true);
        }
    }

    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        Logger2.warn("CALL_CENTER", "Agent status request " + requestCode + " failed: " + (volleyError != null ? volleyError.getMessage() : null));
        // Either request failing reloads the queues, the same step a successful availability
        // update takes.
        queueRepository.load(getApplication(), true);
    }

    @Override
    public final void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }
}
