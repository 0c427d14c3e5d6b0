/*
 * Sends authenticated HTTP requests through one shared Volley queue and manages the OAuth access
 * and refresh tokens that those requests rely on. sendRequest and sendRequestWithData create a
 * PendingRequest and hand it to both the request and its error listener. After new tokens arrive,
 * clearSessionData resends each entry of the static pendingRequests list and reloads chats,
 * contacts, voicemail folders and call history. refreshTokens and refreshLogin obtain new tokens
 * by a refresh grant or by silent Google sign-in. kickToLogin wipes stored credentials, stops
 * services, cancels queued work and opens LoginActivity. The queue, the tokens held in ApiClient
 * and the pending list are static, so every caller shares them.
 */
package com.lanralin.snapmobileandroid.utilities;

import app.calls.AppState;
import app.calls.VoicemailFragment;
import app.belneno.VoicemailHelper;
import app.dialogs.CallTracker;
import app.listeners.LinphoneManager;
import app.session.CallRecord;
import app.session.ContactCallEntry;
import app.session.UserSession;
import api.ApiClient;
import auth.LoginSuccessListener;
import callbacks.SignInResultCallback;
import device.DeviceInfoProvider;
import handlers.ErrorHandler;
import logging.Logger2;
import app.text.StringFormatter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.objects.PendingRequest;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import errors.ObjectErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;

public final class VolleyUtility {
	public static final String TAG = "VolleyUtility";
	/**
	 * Created lazily by refreshLogin only to call exchangeGoogleToken, the one instance method.
	 */
	public static VolleyUtility instance;
	/**
	 * Null until the first send. Each sending method creates it from the context it was given,
	 * except getRequestQueue, which uses the application context, so whichever call comes first
	 * decides the context behind the queue.
	 */
	public static RequestQueue requestQueue;
	/**
	 * Final and never reassigned. clearSessionData empties it after resending its entries, while
	 * kickToLogin empties it without resending anything.
	 */
	public static final ArrayList<PendingRequest> pendingRequests = new ArrayList<>();

	/**
	 * When z is true, the pending requests are resent and session data is reloaded once the new
	 * tokens are stored. For example, {"scope":"read","access_token":"a","refresh_token":"r"} with
	 * z true sets ApiClient tokens to a and r, saves both, then calls clearSessionData. A missing
	 * key makes getString throw, and the exception is printed and swallowed, so nothing is stored.
	 */
	public static void handleTokenResponse(Context context, JSONObject responseObj, boolean z) {
		try {
			if (!responseObj.getString("scope").equals("mfa_required")) {
				String string = responseObj.getString("access_token");
				String string2 = responseObj.getString("refresh_token");
				// The in-memory tokens are updated first, so they change even when
				// createEncryptedPreferences returns null and nothing can be persisted.
				ApiClient.accessToken = string;
				ApiClient.refreshToken = string2;
				Logger2.log(TAG, "New refresh token received");
				SharedPreferences sharedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context);
				if (sharedPreferences != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("accesstoken", string);
					editor.apply();
					SharedPreferences.Editor editor2 = sharedPreferences.edit();
					editor2.putString("refreshtoken", string2);
					editor2.apply();
				}
				// Resending runs after ApiClient holds the new token, so the resent requests load
				// it through loadAccessToken instead of the stale one.
				if (z) {
					clearSessionData(context);
				}
			} else if (LoginActivity.isMfaEnabled()) {
				LoginActivity.mfaHandler.handleMfaRequired(responseObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An existing non-empty token is never replaced from storage. If the stored key is missing,
	 * the token becomes the empty string. If the encrypted preferences cannot be created, a null
	 * token stays null.
	 */
	public static void loadAccessToken(Context context) {
		String str = ApiClient.accessToken;
		if (str == null || str.equals("")) {
			SharedPreferences sharedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context);
			if (sharedPreferences != null) {
				ApiClient.accessToken = SharedPreferencesUtility.getStringSafe(sharedPreferences, "accesstoken", "");
			}
		}
	}

	/**
	 * The request is silently dropped when any callback or the context is null or the URL fails
	 * isValidUrl. The params map may be null. The PendingRequest gets id -1 and a null tag.
	 */
	public static void sendRequest(
            final Context context,
            final String str,
            @Nullable HashMap<String, String> hashMap,
                                   final StringCallback callback,
            ErrorCallback errorCallback, ResponseCallback responseCallback) {
		if (context == null || callback == null || errorCallback == null || responseCallback == null || !isValidUrl(str)) {
			return;
		}
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// Fills ApiClient.accessToken from storage before the request object is built.
		loadAccessToken(context);

		PendingRequest pendingRequest = new PendingRequest(str, hashMap, callback, errorCallback, responseCallback, -1, null);
		// The success listener is built with 1, while sendRequestSimple passes 0 for the same
		// argument.
		Request adViewOnceRequest = new ResultRequest(str, new StringResponseListener(callback, 1), new ObjectErrorListener(pendingRequest, errorCallback, context), hashMap,context, responseCallback, pendingRequest);
		adViewOnceRequest.setRetryPolicy(createRetryPolicy());
		requestQueue.add(adViewOnceRequest);
	}

	/**
	 * The id i and tag obj go unchanged to the success listener, the error listener, the request
	 * and the PendingRequest. Because of this, clearSessionData can resend a queued entry with the
	 * same values.
	 */
	public static void sendRequestWithData(
            final Context context,
            final String str,
            @Nullable HashMap<String, String> hashMap,
            final StringCallback callback,
            ErrorCallback errorCallback,
            ResponseCallback responseCallback, int i, Object obj) {
		// Unlike sendRequest, null params are rejected here. Queued requests with null params are
		// sent again with empty params.
		if (context == null || hashMap == null || callback == null || errorCallback == null || responseCallback == null || !isValidUrl(str)) {
			return;
		}
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// Runs before the token is loaded; its result is not kept here.
		SharedPreferencesUtility.getJwtKey(context);
		loadAccessToken(context);

        PendingRequest pendingRequest = new PendingRequest(str, hashMap, callback, errorCallback, responseCallback, i, obj);
		Request objectRequest = new ObjectRequest(str, new CallbackListener(callback, i, obj), new ObjectErrorListener(pendingRequest, errorCallback, i, obj, context), hashMap, context, responseCallback, i, obj, pendingRequest);
		objectRequest.setRetryPolicy(createRetryPolicy());
		requestQueue.add(objectRequest);
	}

	/**
	 * No PendingRequest is created on this path. The error listener gets only the fixed code 15
	 * and the error callback.
	 */
	public static void sendRequestSimple(
            final Context context,
            final String str,
            @Nullable HashMap<String, String> hashMap, final StringCallback callback,
            ErrorCallback errorCallback,
            ResponseCallback responseCallback) {
		if (context == null || callback == null || errorCallback == null || responseCallback == null || !isValidUrl(str)) {
			return;
		}
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		loadAccessToken(context);
		Request mapRequest = new MapRequest(str, new StringResponseListener(callback, 0), new ObjectErrorListener(15, errorCallback), hashMap, context, responseCallback);
		mapRequest.setRetryPolicy(createRetryPolicy());
		requestQueue.add(mapRequest);
	}

	/**
	 * Each request gets a 3000 ms timeout, zero retries and a backoff multiplier of 1. A request
	 * that gets no answer within 3 seconds goes straight to its error listener and is not sent
	 * again.
	 */
	public static DefaultRetryPolicy createRetryPolicy() {
		return new DefaultRetryPolicy(3000, 0, 1f);
	}

	/**
	 * If the package lookup fails, the version part is the empty string. The builder starts from
	 * "DigitalPhone ", the version and a space, and the device description from
	 * Logger2.buildDeviceName is appended to it.
	 */
	public static String buildUserAgent(final Context context) {
		String str = "";
		try {
			str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sbU = StringFormatter.builderOf("DigitalPhone ", str, " ");
		String str2 = Build.MANUFACTURER;
		String str3 = Build.MODEL;
		// Example: manufacturer "Acme" with model "Acme X1" uses the formatted model alone,
		// because the model already starts with the manufacturer. Model "X1" gives the formatted
		// "Acme" followed by " X1".
		String str4 = str3.startsWith(str2) ? Logger2.formatName(str3) : Logger2.formatName(str2) + " " + str3;
		return sbU.append(Logger2.buildDeviceName(Build.DEVICE, str3, str4)).toString();
	}

	/**
	 * Rejects null, the empty string and the bare paths "oauth2/token/" and "/ns-api/", which are
	 * all that remain when no host precedes them. It also rejects any string that contains "null"
	 * anywhere, such as a URL built from a null value.
	 */
	public static boolean isValidUrl(String str) {
		return str != null && !str.equals("") && !str.equals("oauth2/token/") && !str.equals("/ns-api/") && !str.contains("null");
	}

	public static void kickToLogin(final Context context) {
		Logger2.log(TAG, "kickToLoginCalled");
		// Because && binds tighter than ||, the method returns when a call is in progress, or when
		// the activity is not in the foreground and the service is not running. Example: with no
		// call, the activity in the background and the service stopped, nothing is logged out.
		if (LinphoneManager.getCore() != null && LinphoneManager.getInstance().core.getCallsNb() != 0 || !LinphoneActivity.isInForeground() && !LinphoneService.isRunning()) {
			Logger2.warn(TAG, "Active call detected or app in foreground! Not kicking to Login yet...");
			return;
		}
		// Logout runs in this order: login flags, tokens, username, messaging service,
		// UserSession, stored refresh-token key, SIP registration, queue, pending list, and
		// finally the login screen.
		SharedPreferences.Editor editorEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editorEdit.putBoolean("logged_in", false);
		editorEdit.apply();
		SharedPreferences.Editor editorEdit2 = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE).edit();
		editorEdit2.putBoolean("loggedin", false);
		editorEdit2.apply();
		// If createEncryptedPreferences returns null, edit() throws inside this try. The error is
		// printed and the remaining logout steps still run.
		try {
			SharedPreferences sharedPreferences = SharedPreferencesUtility.createEncryptedPreferences(context);
			SharedPreferences.Editor editorEdit4 = sharedPreferences.edit();
			editorEdit4.putString("accesstoken", null);
			editorEdit4.apply();
			SharedPreferences.Editor editorEdit5 = sharedPreferences.edit();
			editorEdit5.putString("refreshtoken", null);
			editorEdit5.apply();
			sharedPreferences.edit().putString(context.getString(R.string.refresh_token), null).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editorEdit6 = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE).edit();
		editorEdit6.putString("username", null);
		editorEdit6.apply();
		Intent intent = new Intent();
		intent.setClass(context, MyFirebaseMessagingService.class);
		context.stopService(intent);
		UserSession.logout(context.getApplicationContext());
		SharedPreferences.Editor editorEdit7 = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE).edit();
		editorEdit7.remove(context.getString(R.string.refresh_token));
		editorEdit7.apply();
		// Registration is turned off on a cloned copy of the params, which is then set back on the
		// account. If there is no default account, this step is skipped and the rest of the
		// logout still runs.
		LinphoneService.stop();
		if (LinphoneManager.getCore() != null) {
			Account defaultAccount = LinphoneManager.getCore().getDefaultAccount();
			if (defaultAccount != null) {
				AccountParams paramsClone = defaultAccount.getParams().clone();
				paramsClone.setRegisterEnabled(false);
				defaultAccount.setParams(paramsClone);
			}
		}
		AppState.loginState = 1;
		RequestQueue requestQueue = VolleyUtility.requestQueue;
		if (requestQueue != null) {
			// Cancel every request still in flight
			requestQueue.cancelAll(request -> true);
		}
		// Queued requests are discarded here rather than resent, because the user must sign in
		// again.
		ArrayList<PendingRequest> arrayList = pendingRequests;
		if (arrayList != null) {
			arrayList.clear();
		}
		try {
			// startActivity can throw, for example from a non-Activity context without a new-task
			// flag. Credentials and tokens are already removed by this point, so only the
			// navigation is lost.
			context.startActivity(new Intent(context, LoginActivity.class));
		} catch (Exception e2) {
			Logger2.log(TAG, "Cannot kick to LoginActivity, but deleted all tokens and login info");
			e2.printStackTrace();
		}
	}

	/**
	 * Resends each non-null pending entry through sendRequestWithData with its stored id and tag,
	 * then clears the list. After that it reloads dependent data: it clears chat sessions and
	 * refreshes contacts for the device id. It then resets and refetches the three voicemail
	 * folders, reloads call history and zeroes the unread counts of any open chat view.
	 */
	public static void clearSessionData(final Context context) {
		if (context == null) {
			return;
		}
		// Resend requests that were queued while the token was being refreshed
		ArrayList<PendingRequest> arrayList = pendingRequests;
		Iterator<PendingRequest> it = arrayList.iterator();
		while (it.hasNext()) {
			PendingRequest next = it.next();
			if (next != null) {
				int i = next.requestId;
				Object obj = next.tag;
				// Null entries are skipped, and the entry's own callbacks receive the response of
				// the resent request.
				sendRequestWithData(context, next.url, next.params != null ? next.params : new HashMap<String, String>(), next.successCallback, next.errorCallback, next.responseCallback, i, obj);
			}
		}
		arrayList.clear();
		ChatSession.clearSessions(context);
		ContactCallEntry contactCallEntry = ContactCallEntry.getInstance();
		DeviceInfoProvider.getInstance();
		contactCallEntry.refreshContacts(context, DeviceInfoProvider.deviceId);
		// Each voicemail folder follows the same order: reset its "no more" flag, notify the
		// fragment with the folder index (0 new, 1 saved, 2 trash), then start the fetch.
		VoicemailFragment.noMoreNewVoicemails = false;
		VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
		if (voicemailFragment != null) {
			voicemailFragment.onVoicemailUpdate(0);
		}
		VoicemailHelper.getInstance().fetchVoicemails(context, "vmail/new", "false");
		VoicemailFragment.noMoreSavedVoicemails = false;
		VoicemailFragment voicemailFragment2 = VoicemailFragment.getInstance();
		if (voicemailFragment2 != null) {
			voicemailFragment2.onVoicemailUpdate(1);
		}
		VoicemailHelper.getInstance().fetchVoicemails(context, "vmail/save", "false");
		VoicemailFragment.noMoreTrashVoicemails = false;
		VoicemailFragment voicemailFragment3 = VoicemailFragment.getInstance();
		if (voicemailFragment3 != null) {
			voicemailFragment3.onVoicemailUpdate(2);
		}
		VoicemailHelper.getInstance().fetchVoicemails(context, "trash", "false");
		CallRecord.getInstance().loadHistory();
		// The unread count is zeroed only when a chat details fragment is currently open, using
		// its conversation id.
		if (ChatAndSMSDetailsFragment.activeFragment != null) {
			ChatAndSMSDetailsFragment.messageCount = 0;
			MessageQueue.getInstance().updateUnreadCount(ChatAndSMSDetailsFragment.messageCount, ChatAndSMSDetailsFragment.conversationId, true);
		}
		// The bubble activity gets the same treatment with its own session id, so both views can
		// be reset in one call.
		if (ChatAndSmsDetailsBubbleActivity.instance != null) {
			ChatAndSmsDetailsBubbleActivity.messageCount = 0;
			MessageQueue.getInstance().updateUnreadCount(ChatAndSmsDetailsBubbleActivity.messageCount, ChatAndSmsDetailsBubbleActivity.sessionId, true);
		}
		// After the fetches start, each of the three folder indexes is passed to updateState with
		// 2.
		VoicemailFragment voicemailFragment4 = VoicemailFragment.getInstance();
		if (voicemailFragment4 != null) {
			voicemailFragment4.updateState(0, 2);
			voicemailFragment4.updateState(1, 2);
			voicemailFragment4.updateState(2, 2);
		}
	}


	/**
	 * A login_type of "password" or "office" goes straight to kickToLogin. Any other value,
	 * including null, tries silent Google sign-in.
	 */
	public static void refreshLogin(Context context) {
		if (context == null) {
			return;
		}
		String string = SharedPreferencesUtility.getStringSafe(context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE), "login_type", null);
		if (string != null && (string.equals("password") || string.equals("office"))) {
			kickToLogin(context);
			return;
		}
		final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE);
		GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		signInOptionsBuilder.requestScopes(new Scope(Scopes.EMAIL));
		signInOptionsBuilder.requestEmail();
		Task task = GoogleSignIn.getClient(context, signInOptionsBuilder.build()).silentSignIn();
		// Only a task that has already succeeded is handled inline; it records "accessedSSO" and
		// exchanges the ID token at once. A pending or failed task is handed to
		// SignInResultCallback, which runs when the task completes.
		if (task.isSuccessful()) {
			String idToken = ((GoogleSignInAccount) task.getResult()).getIdToken();
			sharedPreferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
			// Created here because exchangeGoogleToken is an instance method.
			if (instance == null) {
				instance = new VolleyUtility();
			}
			instance.exchangeGoogleToken(context, idToken);
			return;
		}
		task.addOnCompleteListener(new SignInResultCallback(sharedPreferences, context));
	}

	/**
	 * Builds a refresh_token grant with the client id, client secret and username from the secret
	 * preferences and the refresh token from encrypted storage. The refresh token is null when the
	 * encrypted preferences cannot be created. z is passed on to CallTracker.
	 */
	public static void refreshTokens(Context context, boolean z) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE);
		SharedPreferences sharedPreferences2 = SharedPreferencesUtility.createEncryptedPreferences(context);
		String stringSafe = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.secret_cli), "");
		String stringSafe2 = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.secret_key), "");
		String stringSafe4 = sharedPreferences2 != null ? SharedPreferencesUtility.getStringSafe(sharedPreferences2, "refreshtoken", "") : null;
		String stringSafe5 = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.secret_user), "");
		String str = ApiClient.baseUrl;
		String stringSafe3 = str != null && !str.equals("")
				? StringFormatter.joinPath(new StringBuilder(), ApiClient.baseUrl, "oauth2/token/")
				: StringFormatter.joinPath(SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.key_tokenUrl), ""), "oauth2/token/");
		// When neither ApiClient.baseUrl nor the stored key_tokenUrl supplies a host, the joined
		// URL is only the path and the method returns without sending anything.
		if (stringSafe3.equals("oauth2/token/")) {
			return;
		}
		HashMap mapOf = StringFormatter.mapOf("grant_type", "refresh_token", "client_id", stringSafe);
		mapOf.put("client_secret", stringSafe2);
		mapOf.put("refresh_token", stringSafe4);
		mapOf.put("username", stringSafe5);
		// Only the key names are logged, not the secret values.
		Logger2.log(TAG, "Refreshing tokens with params: " + mapOf.keySet());
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// isValidUrl also rejects a URL that contains "null", in which case nothing is queued and
		// no listener is called.
		if (isValidUrl(stringSafe3)) {
			Logger2.log(TAG, "Fetching new auth tokens with params: " + mapOf.keySet());
			Request volleyRequest = new TokenRequest(stringSafe3, new CallTracker(context, z), new ErrorHandler(context, 8), mapOf, 2);
			volleyRequest.setRetryPolicy(createRetryPolicy());
			requestQueue.add(volleyRequest);
		}
	}

	/**
	 * Exchanges a Google ID token for API tokens with grant type "google". The base URL comes from
	 * UserSession, or from the stored "api_hostname" when UserSession has none. The client id is
	 * read from the preferences under the key named by R.string.secret_cli. If the URL fails
	 * isValidUrl, nothing is sent and neither listener runs.
	 */
	public final void exchangeGoogleToken(final Context context, final String str) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.secret_shared_prefs), Activity.MODE_PRIVATE);
		String stringSafe = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.secret_user), null);
		String baseUrl = UserSession.getBaseUrl() != null && !UserSession.getBaseUrl().equals("") ? UserSession.getBaseUrl() : SharedPreferencesUtility.getStringSafe(sharedPreferences, "api_hostname", null);
		String string = context.getString(R.string.secret_cli);
		String stringSafe2 = SharedPreferencesUtility.getStringSafe(sharedPreferences, context.getString(R.string.secret_key), "");
		String stringSafe3 = SharedPreferencesUtility.getStringSafe(sharedPreferences, string, "");
		String strJoinPath = StringFormatter.joinPath(baseUrl, "oauth2/token/");
		HashMap mapOf = StringFormatter.mapOf("grant_type", "google", "client_id", stringSafe3);
		mapOf.put("client_secret", stringSafe2);
		mapOf.put("idtoken", str);
		mapOf.put("username", stringSafe);
		Logger2.log("Volley token refresh params", mapOf.keySet().toString());
		if (isValidUrl(strJoinPath)) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
			// The same instance is passed to the request and to both listeners.
			Request mapRequest = new MapRequest(this, strJoinPath, new LoginSuccessListener(this, context),  new LoginErrorListener(this, context), mapOf, context);
			mapRequest.setRetryPolicy(createRetryPolicy());
			requestQueue.add(mapRequest);
		}
	}

	/** The shared request queue, created on first use. */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/** The headers every API request sends: bearer token, User-Agent and Accept. */
	public static HashMap<String, String> getHeaders(Context context) {
		// Loads the token first; if nothing is stored, the header value is "Bearer " with nothing
		// after it.
		loadAccessToken(context);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", "Bearer " + ApiClient.accessToken);
		headers.put("User-Agent", buildUserAgent(context));
		headers.put("Accept", "*/*");
		return headers;
	}
}
