/*
 * Keeps the greeting list that the greetings screen shows, and sends the read, choose and delete
 * requests through one shared instance. That instance is the string, error and response callback
 * of each request, and the request code tells the replies apart. A read reply is parsed, replaces
 * greetings in place and sets greetingIndex to the highest index. Every other success, and every
 * failure, only logs and asks the screen to redraw. Each request needs MyApp.instance and
 * UserSession.instance and is skipped while either is null.
 */
package app.session;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import api.ApiClient;
import app.settings.GreetingsFragment;

/**
 * The subscriber's voicemail greetings as read from the backend
 * ({@code object=audio&action=read&type=greeting}), kept in one shared list. A new recording is
 * uploaded under the index after {@link #greetingIndex}, the highest one in use. Choosing one sets
 * the subscriber's {@code vmail_greeting}.
 */
public final class CallListCache implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Request codes passed to VolleyUtility and handed back in each callback; onResult parses only
     * a READ reply as a list.
     */
    private static final int READ = 0;
    private static final int CHOOSE = 1;
    private static final int DELETE = 2;

    /** One greeting: its index on the server, its script text, its audio URL and its length (s). */
    public static final class Greeting implements Serializable {
        public final int index;
        public final String script;
        public final String url;
        public final String duration;

        public Greeting(int index, String script, String url, String duration) {
            this.index = index;
            this.script = script;
            this.url = url;
            this.duration = duration;
        }
    }

    private static CallListCache instance;
    public static final ArrayList<Greeting> greetings = new ArrayList<>();
    /**
     * Same list object as greetings, not a copy, so a change made through either name shows in
     * both.
     */
    public static final ArrayList<Greeting> entries = greetings;
    /**
     * Highest greeting index of the last readable list; it stays 0 until a list is read and is 0
     * when that list was empty.
     */
    public static int greetingIndex = 0;

    public static synchronized CallListCache getInstance() {
        if (instance == null) {
            instance = new CallListCache();
        }
        return instance;
    }

    private static Context context() {
        return MyApp.instance;
    }

    /**
     * Base parameters of every greeting request; each caller adds the owner or subscriber fields.
     */
    private HashMap<String, String> params(String object, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", object);
        params.put("action", action);
        params.put("format", "json");
        return params;
    }

    /** Reads the greetings again; the greetings screen redraws when they arrive. */
    public void refresh() {
        if (context() == null || UserSession.instance == null) {
            return;
        }
        HashMap<String, String> params = params("audio", "read");
        params.put("type", "greeting");
        params.put("owner_domain", UserSession.getDomain());
        params.put("owner", UserSession.getUser());
        VolleyUtility.sendRequestWithData(context(), UserSession.instance.baseUrl, params, this, this, this, READ, null);
    }

    /** Makes the greeting the one callers hear. */
    public void choose(Greeting greeting) {
        if (context() == null || UserSession.instance == null) {
            return;
        }
        HashMap<String, String> params = params("subscriber", "update");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("vmail_greeting", Integer.toString(greeting.index));
        // Set before the request is sent, so it already holds the new index when the reply or an
        // error arrives.
        ApiClient.voicemailGreeting = greeting.index;
        VolleyUtility.sendRequestWithData(context(), UserSession.instance.baseUrl, params, this, this, this, CHOOSE, greeting);
    }

    /** Removes the greeting from the server and from the list. */
    public void delete(Greeting greeting) {
        if (context() == null || UserSession.instance == null) {
            return;
        }
        HashMap<String, String> params = params("audio", "delete");
        params.put("type", "greeting");
        params.put("owner_domain", UserSession.getDomain());
        params.put("owner", UserSession.getUser());
        params.put("index", Integer.toString(greeting.index));
        // The greeting leaves the local list before the server answers, and the screen redraws at
        // once; an error reply does not put it back.
        greetings.remove(greeting);
        VolleyUtility.sendRequestWithData(context(), UserSession.instance.baseUrl, params, this, this, this, DELETE, greeting);
        redraw();
    }

    /** Reads a greeting list reply: an array of greetings, or an object of them keyed by index. */
    public static ArrayList<Greeting> parse(String response) throws Exception {
        ArrayList<Greeting> list = new ArrayList<>();
        String text = response == null ? "" : response.trim();
        if (text.isEmpty()) {
            return list;
        }
        if (text.startsWith("[")) {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(greeting(array.getJSONObject(i), null));
            }
        } else {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                list.add(greeting(object.getJSONObject(key), key));
            }
        }
        // Sorted by index whatever the reply order, so keys 3, 1, 2 give indices 1, 2, 3.
        list.sort((a, b) -> Integer.compare(a.index, b.index));
        return list;
    }

    private static Greeting greeting(JSONObject json, String key) {
        // An index field wins over the key. An array item has a null key, so one without index
        // makes parseInt throw and the whole parse fails.
        int index = json.has("index") ? json.optInt("index") : Integer.parseInt(key);
        // remotepath is preferred over url. Removing "amp;" turns an escaped "&amp;" into "&", so
        // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        String url = json.optString("remotepath", json.optString("url", "")).replace("amp;", "");
        return new Greeting(index, json.optString("script", ""), url, json.optString("length", ""));
    }

    private static void redraw() {
        GreetingsFragment fragment = GreetingsFragment.instance;
        if (fragment != null) {
            // 3 is the data state.
            fragment.refreshState(3);
        }
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        // Choose and delete replies are not parsed; the list stays as it is and only the screen
        // redraws.
        if (requestCode != READ) {
            Log.d("CallListCache", "greeting request " + requestCode + " done: " + response);
            redraw();
            return;
        }
        try {
            ArrayList<Greeting> list = parse(response);
            greetings.clear();
            greetings.addAll(list);
            // Starting at 0 keeps greetingIndex at 0 for an empty list; indices 1, 3, 2 give 3.
            int highest = 0;
            for (Greeting greeting : list) {
                highest = Math.max(highest, greeting.index);
            }
            greetingIndex = highest;
        } catch (Exception e) {
            Log.e("CallListCache", "greeting list not readable: " + e.getMessage());
        }
        redraw();
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        Log.e("CallListCache", "greeting request " + requestCode + " failed: " + (error != null ? error.getMessage() : ""));
        redraw();
    }

    @Override
    public void onResponse(NetworkResponse response, int requestCode, Object extra) {
        // Logs -1 as the status when there is no response object.
        Log.d("CallListCache", "greeting request " + requestCode + " status " + (response != null ? response.statusCode : -1));
    }
}
