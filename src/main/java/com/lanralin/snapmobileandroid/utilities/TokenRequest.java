/*
 * Posts a token request with Volley; type chooses its headers, form parameters and response
 * handling. Types 0 and 1 build an OAuth password grant from stored values: client id, client
 * secret and username from plain preferences, and the password from encrypted preferences. For
 * these types data holds the Context. Any other type posts the prepared map held in data
 * unchanged. Only type 1 inspects the reply, sending the user to login on a 403. Every type then
 * returns the body as a string to the given listener.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;
import api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class TokenRequest extends StringRequest {

    // Selects which headers, parameters and response handling this request uses
    public final int type;

    // A Context for types 0 and 1, the prepared parameter map otherwise
    public final Object data;

    /**
     * data must match type, a Context for 0 and 1 and a HashMap otherwise, or the casts in the
     * methods below throw ClassCastException.
     */
    public TokenRequest(String str, Response.Listener<String> tokenResponseListener, Response.ErrorListener errorListener, Object obj, int type) {
        // Method 1 is Volley's POST, so getParams becomes the form-encoded body.
        super(1, str, tokenResponseListener, errorListener);
        this.type = type;
        this.data = obj;
    }

    @Override // r1.j_2
    public final HashMap getHeaders() {
        String str;
        HashMap hashMap;
        // Only type 1 builds the User-Agent from the Context. Type 0 and all other types send a
        // fixed generic string. Every type sends ApiClient.accessToken as it stands at the moment
        // headers are built.
        switch (this.type) {
            case 0:
                hashMap = new HashMap();
                str = "Bearer " + ApiClient.accessToken;
                hashMap.put("Authorization", str);
                hashMap.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                hashMap.put("Accept", "*/*");
                return hashMap;
            case 1:
                hashMap = new HashMap();
                str = "Bearer " + ApiClient.accessToken;
                hashMap.put("Authorization", str);
                hashMap.put("User-Agent", VolleyUtility.buildUserAgent((Context) this.data));
                hashMap.put("Accept", "*/*");
                return hashMap;
            default:
                hashMap = new HashMap();
                str = "Bearer " + ApiClient.accessToken;
                hashMap.put("Authorization", str);
                hashMap.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                hashMap.put("Accept", "*/*");
                return hashMap;
        }
    }

    @Override // r1.j_2
    public final HashMap getParams() {
        SharedPreferences createEncryptedPreferences;
        String stringSafe;
        String stringSafe2;
        String str;
        String str2;
        switch (this.type) {
            case 0:
                Context context = (Context) this.data;
                HashMap hashMap2 = new HashMap();
                // Mode 0 is Context.MODE_PRIVATE. The preferences file is named by a string
                // resource and holds the client id, secret and username.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.encryption_shared_preferences), 0);
                try {
                    // If the encrypted store cannot be opened, the exception is printed and the
                    // password is sent as an empty string, so the request still goes out instead
                    // of failing here.
                    createEncryptedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    createEncryptedPreferences = null;
                }
                // The client id and secret are read with "" as the fallback argument, while the
                // username and password are read with null.
                stringSafe2 = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.client_id_key), "");
                stringSafe = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.client_secret_key), "");
                str = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.username_key), null);
                str2 = createEncryptedPreferences != null ? SharedPreferencesUtility.getStringSafe(createEncryptedPreferences, context.getString(R.string.password_key), null) : "";
                hashMap2.put("client_id", stringSafe2);
                hashMap2.put("client_secret", stringSafe);
                hashMap2.put("grant_type", "password");
                hashMap2.put("username", str);
                hashMap2.put("password", str2);
                // Only the key set is logged, so the log names the five fields but not their
                // values.
                Logger2.log("com.lanralin.snapmobileandroid.utilities.TokenRefreshWorker", "Params for token refresh worker: " + hashMap2.keySet());
                return hashMap2;
            case 1:
                Context context2 = (Context) this.data;
                ArrayList arrayList = VolleyUtility.pendingRequests;
                HashMap hashMap3 = new HashMap();
                SharedPreferences sharedPreferences2 = context2.getSharedPreferences(context2.getString(R.string.encryption_shared_preferences), 0);
                try {
                    createEncryptedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context2);
                } catch (Exception e) {
                    e.printStackTrace();
                    createEncryptedPreferences = null;
                }
                stringSafe2 = SharedPreferencesUtility.getStringSafe(sharedPreferences2, context2.getString(R.string.client_id_key), "");
                stringSafe = SharedPreferencesUtility.getStringSafe(sharedPreferences2, context2.getString(R.string.client_secret_key), "");
                str = SharedPreferencesUtility.getStringSafe(sharedPreferences2, context2.getString(R.string.username_key), null);
                // Same reads as type 0; the empty-password fallback again applies only when the
                // encrypted store failed to open.
                str2 = createEncryptedPreferences != null ? SharedPreferencesUtility.getStringSafe(createEncryptedPreferences, context2.getString(R.string.password_key), null) : "";
                hashMap3.put("client_id", stringSafe2);
                hashMap3.put("client_secret", stringSafe);
                hashMap3.put("grant_type", "password");
                hashMap3.put("username", str);
                hashMap3.put("password", str2);
                Logger2.log("VolleyUtility", "Fetching new tokens with password: " + hashMap3.keySet());
                return hashMap3;
            default:
                // Any other type posts this caller-built map unchanged; a Context stored in data
                // would throw ClassCastException here.
                return (HashMap) this.data;
        }
    }

    @Override // r1.j_2
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        switch (this.type) {
            case 1:
                // Type 1 turns a 403 reaching this method into a kick to login. Types 0 and others
                // leave every status to their listeners.
                if (networkResponse.statusCode == 403) {
                    VolleyUtility.kickToLogin((Context) this.data);
                    break;
                }
                break;
        }
        // StringRequest decodes the body with the Content-Type charset or Volley's default and
        // hands it to the listener.
        return super.parseNetworkResponse(networkResponse);
    }
}
