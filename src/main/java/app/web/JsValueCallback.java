package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

/** Result of JavaScript run in a web view (kind 6: the meeting page hook), logged. */
public final class JsValueCallback implements ValueCallback<String> {
    public final int kind;

    public JsValueCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        Log.d("MeetingActivityDebug", "script result (" + kind + "): " + value);
    }
}
