package app.callcenter;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.UserSession;

import data.QueueDataSource;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;

import models.Queue;

import org.json.JSONArray;

/**
 * The call queues the signed-in agent belongs to, read from the backend
 * (object=callqueue, action=read, agent=user). One shared instance, {@link #k}, serves every screen
 * (CallCenterViewModel's queueRepository, and through com.google.gson.internal.f_2 kind 14 its
 * queues and callState). load(context, force) reads the list; getQueues() is the list as
 * LiveData; source holds availability, status message and the list.
 */
public final class QueueRepository implements StringCallback, ErrorCallback, ResponseCallback {
    public static QueueRepository k;

    public final Application application;
    public final int kind;
    public final QueueDataSource source = new QueueDataSource();
    /**
     * True while a read is on its way, so repeated loads do not queue duplicates.
     */
    public boolean loading = false;

    public QueueRepository(Application application, int kind) {
        this.application = application;
        this.kind = kind;
    }

    /**
     * The shared repository, created on first use.
     */
    public static synchronized QueueRepository getInstance(Application application) {
        if (k == null) {
            k = new QueueRepository(application, 14);
        }
        return k;
    }

    /**
     * Loads the queue list. Without force, a list already loaded is kept.
     */
    public final void load(Context context, boolean force) {
        if (context == null || loading || (!force && source.queues.getValue() != null)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "callqueue");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("agent", UserSession.getUser());
        loading = true;
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, params, this, this, this, 0, null);
    }

    public final LiveData getQueues() {
        return source.queues;
    }

    @Override
    public final void onResult(int requestCode, Object extra, String response) {
        loading = false;
        ArrayList<Queue> queues = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                queues.add(Queue.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger2.warn("QueueRepository", "Unreadable queue list: " + e.getMessage());
            source.setQueues(source.queues.getValue() != null ? source.queues.getValue() : new ArrayList<>());
            return;
        }
        source.setQueues(queues);
    }

    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        loading = false;
        Logger2.warn("QueueRepository", "Queue list request failed: " + (volleyError != null ? volleyError.getMessage() : null));
        // Observers still get a value, so a refresh indicator can stop.
        source.setQueues(source.queues.getValue() != null ? source.queues.getValue() : new ArrayList<>());
    }

    @Override
    public final void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        Logger2.debug("QueueRepository", "Queue list response " + (networkResponse != null ? networkResponse.statusCode : -1));
    }
}
