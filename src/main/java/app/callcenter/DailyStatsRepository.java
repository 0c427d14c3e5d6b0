/*
 * Requests the agent's statistics for the current day from the backend via VolleyUtility and
 * publishes the parsed DailyStats on dailyStats. The request goes out with this object as all
 * three callbacks; the text response is parsed in onResult, while failures and unreadable replies
 * are only logged, so observers keep any earlier value.
 */
package app.callcenter;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import logging.Logger2;

import models.DailyStats;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's call-center statistics of the agent (object=agent, action=stats), as DailyStats.
 */
public final class DailyStatsRepository implements StringCallback, ErrorCallback, ResponseCallback {
    public final MutableLiveData<DailyStats> dailyStats = new MutableLiveData<>();

    public final void fetchDailyStats(Context context) {
        if (context == null) {
            return;
        }
        // The day uses the device's default time zone; Locale.US keeps ASCII digits, so a start
        // and end like "2024-03-05" ask for one single day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "agent");
        params.put("action", "stats");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("start_date", today);
        params.put("end_date", today);
        // Request code 0 and no extra are passed, and the callbacks do not check them.
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, params, this, this, this, 0, null);
    }

    @Override
    public final void onResult(int requestCode, Object extra, String response) {
        try {
            String text = response.trim();
            // The stats may come as one object or as a one-element array.
            JSONObject object = text.startsWith("[") ? new JSONArray(text).optJSONObject(0) : new JSONObject(text);
            // postValue lets the result arrive off the main thread; observers get it on the main
            // thread.
            dailyStats.postValue(DailyStats.fromJson(object));
        } catch (Exception e) {
            Logger2.warn("DailyStatsRepository", "Unreadable daily stats: " + e.getMessage());
        }
    }

    @Override
    public final void onError(VolleyError volleyError, int requestCode, Object extra) {
        Logger2.warn("DailyStatsRepository", "Daily stats request failed: " + (volleyError != null ? volleyError.getMessage() : null));
    }

    @Override
    public final void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
    }
}
