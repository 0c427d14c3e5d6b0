package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.R;

import api.ApiClient;
import app.session.ContactCallEntry;
import app.session.UserSession;
import conference.UserProfile;
import device.DeviceInfoProvider;
import logging.Logger2;
import network.RequestOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stores the signed-in session (encrypted "user" entry, as JSON) and the notification maps, and
 * clears the app's notifications of a kind.
 */
public final class CallEventLogger {
    private static final String TAG = "CallEventLogger";
    private static final Type NOTIFICATION_MAP = new TypeToken<HashMap<String, ArrayList<Integer>>>() {
    }.getType();

    /** ISO country of the device, set by initialize. */
    public static String countryCode = Locale.getDefault().getCountry();

    private CallEventLogger() {
    }

    /**
     * Prepares a new login session: the device id and country, and the server settings the login
     * screen stored (API URL, OAuth client, API host) for what the new session does not have yet.
     */
    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        DeviceInfoProvider.getInstance().init(context.getApplicationContext());
        countryCode = Locale.getDefault().getCountry();
        UserSession session = UserSession.instance;
        if (session != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            if (session.baseUrl == null || session.baseUrl.isEmpty()) {
                session.baseUrl = SharedPreferencesUtility.getStringSafe(prefs, "api_hostname", "");
            }
            if (session.clientId == null || session.clientId.isEmpty()) {
                session.clientId = SharedPreferencesUtility.getStringSafe(prefs, context.getString(R.string.saved_client_id), "");
            }
            if (session.clientSecret == null || session.clientSecret.isEmpty()) {
                session.clientSecret = SharedPreferencesUtility.getStringSafe(prefs, context.getString(R.string.saved_client_secret), "");
            }
            try {
                SharedPreferences secure = SharedPreferencesUtility.createEncryptedPreferences(context);
                if (secure != null && (session.reserved == null || session.reserved.isEmpty())) {
                    session.reserved = SharedPreferencesUtility.getStringSafe(secure, "Unformatted domain", "");
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "stored API host not readable: " + e.getMessage());
            }
        }
        Logger2.logInfo(TAG, "session helpers ready, country " + countryCode);
    }

    /** The session stored by the last login, or null when none is stored. */
    public static UserSession loadSession(Context context) {
        try {
            SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
            String json = prefs == null ? null : SharedPreferencesUtility.getStringSafe(prefs, "user", null);
            if (json == null || json.isEmpty()) {
                return null;
            }
            return new Gson().fromJson(json, UserSession.class);
        } catch (Exception e) {
            Logger2.logError(TAG, "stored session not readable: " + e.getMessage());
            return null;
        }
    }

    /** Stores the signed-in session so later starts (launcher, services) find it. */
    public static void onLoginCompleted(Context context) {
        try {
            SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
            if (prefs != null && UserSession.instance != null) {
                prefs.edit().putString("user", new Gson().toJson(UserSession.instance)).apply();
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "cannot store session: " + e.getMessage());
        }
        loadCallEntries(context);
    }

    /**
     * Loads the server contacts when a session exists. On the main thread the answer arrives
     * later; on a worker thread (a push being handled) they are read before this returns, so the
     * contact lookup that follows the call finds them.
     */
    public static void loadCallEntries(Context context) {
        UserSession session = UserSession.instance;
        if (context == null || session == null || session.baseUrl == null || session.baseUrl.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ContactCallEntry.getInstance().refreshContacts(context.getApplicationContext(), DeviceInfoProvider.deviceId);
            return;
        }
        String query = "object=contact&action=read&domain=" + UserSession.getDomain() + "&user=" + UserSession.getUser()
                + "&includeDomain=yes&format=json";
        String answer = ApiClient.request(session.baseUrl, query, new RequestOptions(-1, 1), VolleyUtility.getHeaders(context));
        if (answer != null) {
            ContactCallEntry.getInstance().onResult(0, null, answer);
        }
    }

    /** Notes a chat notification of a session. */
    public static void logCallEvent(Context context, String sessionId, String detail) {
        Logger2.logEvent(TAG, "notification for session " + sessionId + " (" + detail + ")");
    }

    /** Clears the app's notification of that kind (notification id). */
    public static void logEvent(int kind, Context context) {
        if (context == null) {
            return;
        }
        NotificationManagerCompat.from(context).cancel(kind);
        Logger2.logEvent(TAG, "notifications cleared, kind " + kind);
    }

    /** A map stored as JSON, session or caller to notification ids. */
    public static Map<String, ArrayList<Integer>> deserializeMap(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NOTIFICATION_MAP);
        } catch (Exception e) {
            Logger2.logError(TAG, "notification map not readable: " + e.getMessage());
            return null;
        }
    }

    /** Chat notifications shown, by session id. */
    public static Map<String, ArrayList<Integer>> loadNotificationMap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE);
        Map<String, ArrayList<Integer>> map = deserializeMap(SharedPreferencesUtility.getStringSafe(prefs, "chat_notifications", null));
        return map == null ? new HashMap<>() : map;
    }

    public static void saveNotificationMap(Context context, Map map) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE);
        prefs.edit().putString("chat_notifications", new Gson().toJson(map)).apply();
    }

    /** Stores the user's conference profile (its JSON as the video service answers it). */
    public static void saveUserProfile(Context context, String json) {
        try {
            SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
            if (prefs != null) {
                prefs.edit().putString("user_profile", json).apply();
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "cannot store profile: " + e.getMessage());
        }
    }

    /** The user's conference profile, as stored by the meetings screens; null when none. */
    public static UserProfile getUserProfile(Context context) {
        try {
            SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
            String json = prefs == null ? null : SharedPreferencesUtility.getStringSafe(prefs, "user_profile", null);
            return json == null ? null : new Gson().fromJson(json, UserProfile.class);
        } catch (Exception e) {
            Logger2.logError(TAG, "profile not readable: " + e.getMessage());
            return null;
        }
    }
}
