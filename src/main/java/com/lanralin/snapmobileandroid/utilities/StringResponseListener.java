/*
 * Forwards each successful string body to a StringCallback with request code -1 and a null extra,
 * for requests that carry no code of their own. Case 1 and the default branch make the same call,
 * so type does not change the result.
 */
package com.lanralin.snapmobileandroid.utilities;

public final class StringResponseListener implements com.android.volley.Response.Listener<String> {

    public final int type;

    public final StringCallback callback;

    public StringResponseListener(StringCallback stringCallback, int type) {
        this.type = type;
        this.callback = stringCallback;
    }

    @Override // q1.o_2
    public final void onResponse(String obj) {
        switch (this.type) {
            case 1:
                String str = (String) obj;
                this.callback.onResult(-1, null, str);
                return;
            default:
                String str2 = (String) obj;
                this.callback.onResult(-1, null, str2);
                return;
        }
    }
}
