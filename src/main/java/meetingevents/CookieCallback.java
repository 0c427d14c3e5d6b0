package meetingevents;

import android.support.v4.media.e_2;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.chat.TaskRunnable;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import logging.Logger2;

/**
 * Result of setting a cookie. Kind 0: the meeting's JWT cookie was set (TaskRunnable kind 21,
 * whose target holds the MeetingActivity); the cookie is flushed and the meeting page loads.
 */
public final class CookieCallback implements ValueCallback<Boolean> {
    public final int kind;
    public final Object owner;

    public CookieCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        if (kind == 0) {
            Logger2.log("MeetingActivityDebug", "JWT cookie set: " + value);
            CookieManager.getInstance().flush();
            MeetingActivity activity = (MeetingActivity) ((e_2) ((TaskRunnable) owner).target).g;
            MeetingActivity.loadMeeting(activity);
        }
    }
}
