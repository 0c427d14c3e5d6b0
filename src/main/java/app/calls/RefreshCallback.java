/*
 * A VoicemailFragment uses one instance of this class in two roles. It is the swipe listener that
 * clears the current folder's paging flag and refetches the folder through VoicemailHelper. It is
 * also the callback of the count request. The paging flags and folder type are static fields of
 * VoicemailFragment that it shares with the screen. A failed count request redraws the fragment's
 * current folder and leaves the badge alone.
 */
package app.calls;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import org.json.JSONObject;

import java.util.Iterator;

import app.belneno.VoicemailHelper;

/**
 * Pull-to-refresh of the voicemail lists and the reply of the new-voicemail count request. The
 * count (a JSON object such as {"count":"3"}, or a bare number) becomes the voicemail tab badge.
 */
public final class RefreshCallback implements SwipeRefreshLayout.OnRefreshListener, StringCallback, ErrorCallback, ResponseCallback {
    public final VoicemailFragment fragment;

    public RefreshCallback(VoicemailFragment fragment) {
        this.fragment = fragment;
    }

    /** Reloads the folder on screen from its first page. */
    @Override
    public final void onRefresh() {
        VoicemailFragment.listLoading = true;
        // Only the flag of the folder on screen is cleared, so that folder can page again: 1 is
        // saved, 2 is trash, and any other value counts as new.
        switch (VoicemailFragment.voicemailType) {
            case 1:
                VoicemailFragment.noMoreSavedVoicemails = false;
                break;
            case 2:
                VoicemailFragment.noMoreTrashVoicemails = false;
                break;
            default:
                VoicemailFragment.noMoreNewVoicemails = false;
                break;
        }
        VoicemailHelper.getInstance().fetchVoicemails(fragment.getContext(), VoicemailFragment.getFolderName(), "false");
    }

    @Override
    public final void onResult(int requestCode, Object extra, String response) {
        int count = parseCount(response);
        Log.d("VoicemailFragment", "new voicemail count: " + count);
        // A reply with no usable number gives -1, so the badge keeps its value. A bare negative
        // number such as "-2" is also dropped here, while 0 is still passed on.
        if (count >= 0) {
            // Badge index 0 is the voicemail tab.
            TabFragment.setTabBadgeCount(0, count);
        }
    }

    @Override
    public final void onError(VolleyError error, int requestCode, Object extra) {
        Log.e("VoicemailFragment", "voicemail count failed: " + (error != null ? error.getMessage() : ""));
        // The list is redrawn for the folder type that is current when the error arrives.
        fragment.onVoicemailUpdate(VoicemailFragment.voicemailType);
    }

    @Override
    public final void onResponse(NetworkResponse response, int requestCode, Object extra) {
        if (response != null) {
            Log.d("VoicemailFragment", "voicemail count status " + response.statusCode);
        }
    }

    /** The first number found in the reply, or -1 when there is none. */
    public static int parseCount(String response) {
        if (response == null) {
            return -1;
        }
        String text = response.trim();
        try {
            if (text.startsWith("{")) {
                JSONObject object = new JSONObject(text);
                if (object.has("count")) {
                    // getInt also accepts a numeric string, so {"count":"3"} gives 3. A
                    // non-numeric value throws and ends in the catch as -1.
                    return object.getInt("count");
                }
                // Without "count", the first key with a non-negative integer value wins:
                // {"unread":2} gives 2.
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    int value = object.optInt(keys.next(), -1);
                    if (value >= 0) {
                        return value;
                    }
                }
                return -1;
            }
            // Quotes are stripped first, so "\"7\"" gives 7. Empty text or "7.5" throws
            // NumberFormatException and yields -1.
            return Integer.parseInt(text.replace("\"", ""));
        } catch (Exception e) {
            return -1;
        }
    }
}
