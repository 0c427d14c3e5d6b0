/*
 * Writes the stored state of an app user through the app's own storage code, using data from a
 * BackendServer. storeReturningUser builds a filled UserSession from the server's sign-in tokens,
 * subscriber record, server info and device list. It then writes the session's values into three
 * stores: the encrypted preferences, the named preferences file and the default preferences. Last,
 * it resets the static session to an empty one. pointLicenceLookup works on its own and sets only
 * the "mlp_url" default preference.
 */
package testsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.session.UserSession;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import stubs.server.BackendServer;

/** Stored state a user of the app has, written through the app's own storage code. */
public final class Sessions {
    private Sessions() {
    }

    /** The licence lookup setting (default preference "mlp_url") pointed at the stand-in, which refuses. */
    public static void pointLicenceLookup(Context context, BackendServer server) {
        // commit() writes synchronously, so the URL is stored before the app is launched and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mlp_url", server.licenceUrl()).commit();
    }

    /**
     * What an earlier password login of this subscriber left behind (a returning user): the session,
     * its tokens and the app version in the encrypted preferences, and the login flags. The SIP
     * device is the subscriber's mobile device on the server.
     */
    public static UserSession storeReturningUser(Context context, BackendServer server, String login) {
        // The access and refresh tokens stored below are read from this sign-in result.
        JsonObject tokens = server.tokens().signIn(login);
        JsonObject subscriber = server.state().subscriberByLogin(login);
        JsonObject licence = server.serverInfo().getAsJsonObject("server");
        String user = subscriber.get("user").getAsString();
        String domain = subscriber.get("domain").getAsString();
        JsonObject device = null;
        for (JsonObject candidate : server.state().devices(user)) {
            if (candidate.get("aor").getAsString().startsWith("sip:" + user + "m@")) {
                device = candidate;
            }
        }

        UserSession session = new UserSession();
        session.username = login;
        session.password = subscriber.get("password").getAsString();
        session.serverName = "DigitalPhone";
        session.baseUrl = server.baseUrl();
        session.clientId = licence.get("client_id").getAsString();
        session.clientSecret = licence.get("client_secret").getAsString();
        session.accessToken = tokens.get("access_token").getAsString();
        session.refreshToken = tokens.get("refresh_token").getAsString();
        session.user = user;
        session.domain = domain;
        session.userAtDomain = user + "@" + domain;
        session.firstName = subscriber.get("first_name").getAsString();
        session.lastName = subscriber.get("last_name").getAsString();
        session.displayName = session.firstName + " " + session.lastName;
        session.scope = subscriber.get("scope").getAsString();
        // Uses the same user + "m" form that the device loop matched, e.g. 1001m.
        session.sipAddress = user + "m";
        session.sipDomain = domain;
        session.authenticationKey = device.get("authentication_key").getAsString();
        // A record such as "host:5060" splits into "host" and "5060". Without a colon, the second
        // value is the empty string.
        String[] srv = licence.get("srv_record").getAsString().split(":");
        session.unusedText = srv[0];
        session.unusedSecondText = srv.length > 1 ? srv[1] : "";
        session.nodeUrl = server.socketUrl();
        session.nodeSocketUrl = server.socketUrl();
        // The filled session is installed as the current one while onLoginCompleted and the
        // preference writes below run.
        UserSession.instance = session;

        CallEventLogger.onLoginCompleted(context);
        // The encrypted preferences are opened with the app's own utility, so the app reads these
        // keys back from the same store.
        SharedPreferences secure = SharedPreferencesUtility.createEncryptedPreferences(context);
        secure.edit()
                .putString("app_version", "4.0.4")
                .putString("accesstoken", session.accessToken)
                .putString("refreshtoken", session.refreshToken)
                .putString(context.getString(R.string.preference_server_name), session.serverName)
                .commit();
        // The named preferences file gets both login flags ("loggedin" and "logged_in"). It also
        // gets accepted_mlp_dialog set to true, so the licence dialog counts as already accepted.
        context.getSharedPreferences(context.getString(R.string.preferences_file), Context.MODE_PRIVATE).edit()
                .putBoolean("loggedin", true)
                .putBoolean("logged_in", true)
                .putString(context.getString(R.string.preference_pbx_url), session.baseUrl)
                .putString(context.getString(R.string.preference_user), session.username)
                .putString(context.getString(R.string.preference_password), session.password)
                .putString(context.getString(R.string.preference_client_id), session.clientId)
                .putString(context.getString(R.string.preference_client_secret), session.clientSecret)
                .putBoolean("accepted_mlp_dialog", true)
                .commit();
        // The default preferences carry their own "logged_in" flag, separate from the one in the
        // named file.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", true).commit();
        // what a new process holds (UserSession's static initialiser): an empty session
        UserSession.instance = new UserSession();
        // The filled session is still returned after the static reset, so the caller can compare
        // the stored values with what the app shows.
        return session;
    }
}
