/*
 * Builds a form-encoded POST to the given URL that carries a password grant for the fragment's
 * client and user, using the password held by the request. Volley asks for headers and params when
 * it sends, so they hold the fragment's token and fields as they are at that moment. A null client
 * id, secret or login is sent as an empty string. The retry policy comes from VolleyUtility.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * The MFA step of a login: the password grant again, sent with the token the server gave when it
 * asked for MFA (as the bearer), for the user of the step.
 */
public final class MfaTokenRequest extends StringRequest {
    public final PasswordAuthFragment fragment;
    public final String password;

    public MfaTokenRequest(PasswordAuthFragment fragment, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, String password) {
        super(Method.POST, url, listener, errorListener);
        this.fragment = fragment;
        this.password = password;
        setRetryPolicy(VolleyUtility.createRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // With no access token, or an empty one, the Authorization header is left out rather than
        // sent as a bare "Bearer ".
        if (fragment.accessToken != null && !fragment.accessToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + fragment.accessToken);
        }
        // requireContext throws if the fragment is detached when Volley builds the headers.
        headers.put("User-Agent", VolleyUtility.buildUserAgent(fragment.requireContext()));
        headers.put("Accept", "*/*");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", fragment.clientId == null ? "" : fragment.clientId);
        params.put("client_secret", fragment.clientSecret == null ? "" : fragment.clientSecret);
        params.put("username", fragment.userLogin == null ? "" : fragment.userLogin);
        // Unlike the other fields, the password is not replaced with an empty string when null.
        params.put("password", password);
        return params;
    }
}
