package app.session;

import android.content.Context;

import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;

import app.listeners.LinphoneManager;
import logging.Logger2;

import org.json.JSONArray;

/**
 * The steps of the login chain, by type: 0 token answer, 1 subscriber answer, 3 SMS number
 * failure, 4 device answer; built without a type it handles the uiconfig answer.
 */
public final class SubscriberCallback implements StringCallback, ErrorCallback {
    private static final int UICONFIG = -1;
    public final UserSession session;
    public final Context context;
    public final boolean isRefresh;
    public final int type;

    public SubscriberCallback(UserSession session, Context context, boolean isRefresh, int type) {
        this.session = session;
        this.context = context;
        this.isRefresh = isRefresh;
        this.type = type;
    }

    /** The uiconfig answer of the login chain. */
    public SubscriberCallback(Context context, UserSession session, boolean isRefresh) {
        this(session, context, isRefresh, UICONFIG);
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        switch (type) {
            case 0:
                UserSession.handleAccessTokenResponse(session, context, response, isRefresh, false);
                return;
            case 1:
                UserSession.saveSubscriberInfo(context, session, response, isRefresh);
                return;
            case 4:
                try {
                    JSONArray devices = new JSONArray(response);
                    if (devices.length() == 0) {
                        Logger2.logInfo("User", "No SIP device for the user yet, creating one");
                        UserSession.createUserDevice(session, context);
                    } else {
                        UserSession.handleSubscriberInfo(session, devices, isRefresh);
                    }
                } catch (Exception e) {
                    Logger2.logError("User", "device answer not understood: " + e.getMessage());
                    UserSession.handleSubscriberInfo(session, new JSONArray(), isRefresh);
                }
                return;
            case UICONFIG:
                saveUiConfigs(response);
                return;
            default:
                Logger2.log("User", "login step " + type + " answered");
        }
    }

    /** Stores the uiconfig answer, applies what it sets (codecs, call queue statuses, chat node) and reads the SMS numbers next. */
    private void saveUiConfigs(String response) {
        SharedPreferencesUtility.saveUiConfigs(context, response);
        UserSession current = UserSession.instance;
        String socketHost = UserSession.getConfigValue(context, "PORTAL_SOCKET_HOSTNAME", null);
        if (socketHost != null && !socketHost.trim().isEmpty()) {
            String url = socketHost.contains("://") ? socketHost.trim() : "https://" + socketHost.trim();
            current.portalSocketUrl = url;
            current.nodeUrl = url;
            current.nodeSocketUrl = url;
        }
        // Group conversations are listed and can be started unless the domain turns group chat off.
        current.unusedFlagI = UserSession.getBoolConfig(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", true);
        current.groupMessagingEnabled = current.unusedFlagI;
        // Settings: the portal page (its URL holds JWT_TOKEN / COOKIE_NAME / COOKIE) and the call type rows.
        current.iframeUrl = UserSession.getConfigValue(context, "MOBILE_ANDROID_IFRAME_URL", "");
        current.iframeTitle = UserSession.getConfigValue(context, "MOBILE_ANDROID_IFRAME_TITLE", "");
        current.showCallTypeSettings = UserSession.getBoolConfig(context, "MOBILE_ANDROID_SHOW_CALL_TYPE", false);
        try {
            if (LinphoneManager.getCoreOrNull() != null) {
                current.uiCodecList = UserSession.getEnabledAudioCodecs(context);
                if (current.uiCodecList != null && !current.uiCodecList.isEmpty()) {
                    UserSession.rearrangeAudioCodecs();
                } else {
                    UserSession.applyDefaultAudioCodecs();
                }
            }
        } catch (Exception e) {
            Logger2.logError("User", "codecs not applied: " + e.getMessage());
        }
        UserSession.loadCallQueueStatuses(context);
        session.fetchSmsNumbers(context, isRefresh, true);
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        if (type == 3) {
            Logger2.logError("User", "SMS numbers not read: " + (error == null ? "" : error.getMessage()));
            // During sign-in the chain would go on from the SMS numbers; the login screen shows its error.
            if (LoginActivity.isActive()) {
                LoginActivity.instance.showLoginError(isRefresh, false);
            }
            return;
        }
        Logger2.logError("User", "login step " + type + " failed: " + (error == null ? "" : error.getMessage()));
    }
}
