package app.dialogs;

import android.content.Context;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONObject;
import org.linphone.core.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls answered from this app's screens (kept until the calls are dropped at logout or
 * network loss).
 */
public final class CallTracker implements Response.Listener<String> {
    private static final CallTracker instance = new CallTracker();
    private final ArrayList<Call> calls = new ArrayList<>();
    /** As the listener of a token refresh answer: where it runs and whether queued requests are sent again. */
    private final Context context;
    private final boolean resend;

    private CallTracker() {
        this(null, false);
    }

    public CallTracker(Context context, boolean resend) {
        this.context = context;
        this.resend = resend;
    }

    /** A token refresh answer: the new tokens are stored (and the queue sent again when asked). */
    @Override
    public void onResponse(String response) {
        try {
            VolleyUtility.handleTokenResponse(context, new JSONObject(response), resend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CallTracker getInstance() {
        return instance;
    }

    public synchronized void add(Call call) {
        if (call != null && !calls.contains(call)) {
            calls.add(call);
        }
    }

    public synchronized boolean contains(Call call) {
        return calls.contains(call);
    }

    public synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    public synchronized void clear() {
        calls.clear();
    }
}
