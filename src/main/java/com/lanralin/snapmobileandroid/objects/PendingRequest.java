package com.lanralin.snapmobileandroid.objects;

import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import java.util.HashMap;
import java.util.Objects;

/**
 * What is needed to send an API request again (after the tokens were refreshed): its URL, form
 * parameters, callbacks, request id and tag.
 */
public final class PendingRequest {
    public final String url;
    public final HashMap<String, String> params;
    public final StringCallback successCallback;
    public final ErrorCallback errorCallback;
    public final ResponseCallback responseCallback;
    public final int requestId;
    public final Object tag;

    public PendingRequest(String url, HashMap<String, String> params, StringCallback successCallback, ErrorCallback errorCallback,
                          ResponseCallback responseCallback, int requestId, Object tag) {
        this.url = url;
        this.params = params;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.responseCallback = responseCallback;
        this.requestId = requestId;
        this.tag = tag;
    }

    /** Two entries for the same URL, parameters and callback are the same request. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingRequest)) {
            return false;
        }
        PendingRequest other = (PendingRequest) o;
        return requestId == other.requestId && Objects.equals(url, other.url) && Objects.equals(params, other.params)
                && successCallback == other.successCallback;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, params, requestId);
    }
}
