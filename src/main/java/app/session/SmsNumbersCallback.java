/*
 * Handles the string response of an API request, and classId picks how. For classId 0 it stores
 * the response under "sms_numbers" in the shared encrypted preferences and in a static in-memory
 * field. It then calls UserSession.parseSmsNumbers and uses PhoneNumber.numbers to bring the saved
 * default number and index in a private preferences file back in line, and fetches the user device
 * when fetchSubscribers is set. Any other classId passes the response, context and flags to
 * UserSession.handleAccessTokenResponse.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import logging.Logger2;

public final class SmsNumbersCallback implements StringCallback {
    public final int classId;
    public final UserSession userSession;
    public final Context mContext;
    public final boolean fetchSubscribers;
    public final boolean encrypted;

    public SmsNumbersCallback(UserSession userSession, Context context, boolean fetchSubscribers, boolean encrypted, int classId) {
        this.classId = classId;
        this.userSession = userSession;
        this.mContext = context;
        this.fetchSubscribers = fetchSubscribers;
        this.encrypted = encrypted;
    }

    @Override // com.lanralin.snapmobileandroid.utilities.StringCallback
    public final void onResult(int requestType, Object optionalParams, String response) {
        int classId = this.classId;
        Context context = this.mContext;
        UserSession userSession = this.userSession;
        boolean encrypted = this.encrypted;
        boolean fetchSubscribers = this.fetchSubscribers;
        // classId selects which request this callback was created for
        switch (classId) {
            case 0:
                Logger2.log("User", "API response getSmsNumbers response::" + response);
                Logger2.log("User", "API response getSmsNumbers requestType ::" + requestType);
                Logger2.log("User", "API response getSmsNumbers optionalParams ::" + optionalParams);
                // Caching needs both a response and a context; the encrypted preferences are
                // created once and kept in a static field of SharedPreferencesUtility, so later
                // calls reuse the same instance.
                if (response != null && context != null) {
                    if (SharedPreferencesUtility.encryptedPreferences == null) {
                        SharedPreferencesUtility.encryptedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context);
                    }
                    // If creation left the field null, the encrypted write is skipped and only the
                    // in-memory copy below is set.
                    if (SharedPreferencesUtility.encryptedPreferences != null) {
                        Log.d("SharedPreferencesUtility",
                                "saveUiConfigsToEncryptedSharedPreferences: smsnumbers save: ".concat(response));
                        android.content.SharedPreferences.Editor editor = SharedPreferencesUtility.encryptedPreferences.edit();
                        editor.putString("sms_numbers", response);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                    }
                    try {
                        SharedPreferencesUtility.uiConfigsText = response;
                        Logger2.log("SharedPreferencesUtility",
                                "Saved UIConfigs to cache and to encrypted shared preferences");
                    } catch (Exception e) {
                        Logger2.logError("SharedPreferencesUtility", "Cannot parse UIConfigs:");
                        e.printStackTrace();
                    }
                }
                UserSession.parseSmsNumbers(response);
                // Mode 0 is Context.MODE_PRIVATE; the file name comes from the smsnumbers string
                // resource.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.smsnumbers), 0);
                String defaultNumber = SharedPreferencesUtility.getStringSafe(sharedPreferences, "Default SMS Number", null);
                int savedIndex = SharedPreferencesUtility.getIntSafe(sharedPreferences, "Saved SMS Number");
                // With an empty number list the stored default and index are left unchanged.
                if (!PhoneNumber.numbers.isEmpty()) {
                    // A stored default number is matched by value; the loop does not stop at the
                    // first hit, so if "555" appears at indices 1 and 3 the saved index becomes 3.
                    if (defaultNumber != null) {
                        int size = PhoneNumber.numbers.size();
                        boolean found = false;
                        for (int i = 0; i < size; i++) {
                            if (((PhoneNumber) PhoneNumber.numbers.get(i)).number.equals(defaultNumber)) {
                                sharedPreferences.edit().putInt("Saved SMS Number", i).apply();
                                found = true;
                            }
                        }
                        // A default number no longer in the list is replaced by the first entry
                        // and index 0.
                        if (!found) {
                            sharedPreferences.edit().putInt("Saved SMS Number", 0).apply();
                            sharedPreferences.edit().putString("Default SMS Number", ((PhoneNumber) PhoneNumber.numbers.get(0)).number).apply();
                        }
                    } else if (savedIndex >= PhoneNumber.numbers.size()) {
                        sharedPreferences.edit().putInt("Saved SMS Number", 0).apply();
                        sharedPreferences.edit().putString("Default SMS Number", ((PhoneNumber) PhoneNumber.numbers.get(0)).number).apply();
                    } else {
                        // Otherwise the default is taken from the saved index, e.g. index 1 stores
                        // numbers.get(1).number.
                        sharedPreferences.edit().putString("Default SMS Number", ((PhoneNumber) PhoneNumber.numbers.get(savedIndex)).number).apply();
                    }
                }
                // The device fetch runs only after the preferences are updated, and only when the
                // caller asked for subscribers.
                if (fetchSubscribers) {
                    UserSession.fetchUserDevice(context, userSession, encrypted);
                    return;
                }
                return;
            // Every classId other than 0 is treated as a token refresh response.
            default:
                Logger2.log("User", "Refresh tokens worked, saving info and getting subscribers");
                UserSession.handleAccessTokenResponse(userSession, context, response, fetchSubscribers, encrypted);
                return;
        }
    }
}
