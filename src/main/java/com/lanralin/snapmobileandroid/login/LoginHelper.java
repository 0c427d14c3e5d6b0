/*
 * Holds shared login helpers: a singleton remembering the server's API version, and static calls
 * that build parameter maps and send them through VolleyUtility.sendRequestSimple. requestVersion
 * fills the version through LoginActivityCallbacks, and apiSupportsPsu later reads it.
 * registerDevice sends device details to the configured device URL. submitLogin either reads the
 * subscriber with stored tokens through fetchSubscriber or asks UserSession for new tokens.
 */
package com.lanralin.snapmobileandroid.login;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import api.ApiClient;

import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;


import java.util.HashMap;

import app.login.LoginRequest;
import app.text.StringFormatter;
import logging.Logger2;
import android.app.Activity;
import com.lanralin.snapmobileandroid.R;

import app.session.RequestCallback;
import app.session.SubscriberCallback;
import app.session.UserSession;

public final class LoginHelper {
    public static final LoginHelper instance;
    /**
     * Raw apiversion text from the server, empty until a version reply has been read.
     */
    public String version;

    static {
        LoginHelper loginHelper = new LoginHelper();
        loginHelper.version = "";
        instance = loginHelper;
    }

    public static void requestVersion(LoginActivity activity, boolean keepSignedIn) {
        HashMap params = StringFormatter.mapOf("format", "json", "object", "version");
        params.put("action", "version");
        // ApiClient.baseUrl must already hold the host set from the lookup reply, since the URL is
        // built from it here; types 2 and 3 handle the reply and the failure.
        VolleyUtility.sendRequestSimple(activity, StringFormatter.concat(ApiClient.baseUrl, "/ns-api/"), params, new LoginActivityCallbacks(activity, keepSignedIn, 2), new LoginActivityCallbacks(activity, keepSignedIn, 3), new LoginResponseLogger(27));
    }

    public static boolean apiSupportsPsu() {
        String version = instance.version;
        // No version yet is treated as supported.
        if ("".equals(version)) {
            return true;
        }
        try {
            // Major version sits between the first space and the first dot
            String substring = version.substring(instance.version.indexOf(32) + 1, instance.version.indexOf(46));
            Logger2.debug("User", "apiSupportsPSU version:" + substring);
            // 32 and 46 are the space and dot characters; for "v 44.1" the text between them is
            // "44", with no space indexOf gives -1 so reading starts at index 0, and with no dot
            // substring throws and the method returns false.
            int parseInt = Integer.parseInt(substring);
            // Only major versions 37 to 999 count as supported, so 36 returns false and 37 returns
            // true.
            if (parseInt <= 36 || parseInt > 999) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String capitalize(String s) {
        // Null and empty both give an empty string; only the first character changes, so "abc"
        // becomes "Abc".
        if (s == null || s.length() == 0) {
            return "";
        }
        char firstChar = s.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return s;
        }
        return Character.toUpperCase(firstChar) + s.substring(1);
    }

    public static String deviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: a model already starting with the manufacturer name
        // is returned alone, otherwise the capitalized manufacturer is prepended with a space.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static void registerDevice(Context context, StringCallback stringCallback, ErrorCallback errorCallback, ResponseCallback responseCallback) {
        HashMap<String, String> params = new HashMap<>();

        String deviceToken;
        try {
            // Any exception, such as a device without a Bluetooth adapter, falls back to an empty
            // name, which is still stored on the session and sent as deviceName.
            deviceToken = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            Logger2.error("User", "Error retrieving device's name through BluetoothAdapter.");
            e.printStackTrace();
            deviceToken = "";
        }
        UserSession.instance.deviceToken = deviceToken;

        params.put("phone_type", "android");
        params.put("hw_id", UserSession.instance.deviceId);
        params.put("server", UserSession.instance.serverName);
        params.put("phone_model", deviceModelName());
        params.put("phone_os", Build.VERSION.RELEASE);
        params.put("app_version", UserSession.instance.appVersionName);
        params.put("app_name", "DigitalPhone");
        params.put("deviceName", deviceToken);

        if (context != null) {
            // The hardware id, app version and model are copied into default preferences under
            // acra_ keys, only when a context exists.
            SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefsEdit.putString("acra_hwid", UserSession.instance.deviceId);
            prefsEdit.putString("acra_vs", UserSession.instance.appVersionName);
            prefsEdit.putString("acra_dn", deviceModelName());
            prefsEdit.apply();
        }

        // Without a context sendRequestSimple sends nothing, so no URL is read.
        VolleyUtility.sendRequestSimple(context,
                context == null ? null : PreferenceManager.getDefaultSharedPreferences(context).getString("mlp_url", context.getString(R.string.mlp_devices_url)),
                params, stringCallback, errorCallback, responseCallback);
    }

    /**
     * Starts the login chain: with the stored tokens the subscriber is read at once; without them
     * the password grant asks for tokens first.
     */
    public static void submitLogin(Activity activity, LoginRequest request, ErrorCallback errorCallback, ResponseCallback responseCallback) {
        UserSession session = request.session;
        // Both tokens must be non-null and non-empty; if either is missing the token request path
        // runs instead.
        if (request.accessToken != null && !request.accessToken.isEmpty() && request.refreshToken != null && !request.refreshToken.isEmpty()) {
            // The tokens go into ApiClient's static fields before the subscriber read is sent, and
            // the read targets UserSession.instance.baseUrl.
            ApiClient.accessToken = request.accessToken;
            ApiClient.refreshToken = request.refreshToken;
            fetchSubscriber(activity, UserSession.instance.baseUrl, new SubscriberCallback(session, activity, request.isRefresh, 1),
                    errorCallback, new RequestCallback(1));
        } else {
            UserSession.requestAccessToken(activity, session, request.isRefresh);
        }
    }

    public static void fetchSubscriber(Context context, String route,
                                       SubscriberCallback resultCallback, ErrorCallback errorCallback,
                                       RequestCallback requestCallback) {
        HashMap<String, String> params = new HashMap<>();
        String domain = null;
        try {
            SharedPreferences securePrefs = SharedPreferencesUtility.createEncryptedPreferences(context);
            // The domain comes from encrypted preferences; if they cannot be created or hold no
            // value, UserSession.instance.reserved is used.
            domain = SharedPreferencesUtility.getStringSafe(securePrefs, "Unformatted domain", null);
            Logger2.debug("Domain from secure SP", domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (domain == null) {
            domain = UserSession.instance.reserved;
        }

        params.put("object", "subscriber");
        params.put("action", "read");
        params.put("domain", domain);
        params.put("login", UserSession.instance.username);
        params.put("format", "json");

        VolleyUtility.sendRequestSimple(context, route, params, resultCallback, errorCallback, requestCallback);
    }
}
