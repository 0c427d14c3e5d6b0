package app.session;

import app.belneno.AnsweringRuleHelper;
import api.ApiClient;
import app.calls.AppState;
import app.calls.VoicemailFragment;
import app.chat.TaskRunnable;
import app.history.CallHistoryProvider;
import app.listeners.LinphoneManager;
import logging.Logger2;
import app.login.LoginRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import app.settings.SettingsScreen;
import app.text.StringFormatter;
import app.viewmodel.DialerViewModel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginHelper;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.ContactCache;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.core.PayloadType;
import org.linphone.core.TransportType;

/**
 * <p>
 * This object simply holds the current user's session information from the
 * login.
 * </p>
 */
public final class UserSession {
	/**
	 * The login constructor replaces this with itself, and logout replaces it with an empty
	 * session. Code that keeps an old reference therefore sees the old values.
	 */
	public static UserSession instance = new UserSession();

	/**
	 * Cleared and refilled by loadCallQueueStatuses.
	 */
	public static final ArrayList callQueueStatuses = new ArrayList<>(); // Store call queue statuses from UIConfigs here

	/**
	 * The order here is the priority order applyDefaultAudioCodecs writes into Linphone.
	 */
	public static final String[] preferredCodecs = {"opus", "G722", "PCMU", "PCMA", "G729"};      // Codecs enabled by default, with priority by order.

	/**
	 * Holds only names returned by getEnabledAudioCodecs. Each of them matched at least one
	 * Linphone payload type. rearrangeAudioCodecs dereferences it, so it must be set before that
	 * call.
	 */
	public ArrayList uiCodecList;
	public String timeZoneId;
	public String username = "";
	public String password = "";
	public String serverName = "";
	public String clientSecret = "";
	public String clientId = "";
	public String baseUrl = "";
	public String firstName = "";
	public String lastName = "";
	public String user = "";
	public String domain = "";
	public String userAtDomain = "";
	public String reserved = "";
	public String email = "";
	public String deviceId = "";
	public String deviceName = "";
	public String dialPlan = "";
	public String appVersionName = "";
	public String userAgent = "";
	public String streamQuality = "";
	public String displayName = "";
	public String sipAddress = "";
	public String sipDomain = "";
	public TransportType transportType = TransportType.Tcp;
	public String authenticationKey = "";
	public String apiVersion = "";
	public String message = ""; //Message from subscriber response, displayed on login screen if present
	public String phonePostfix = "";
	public String tabletPostfix = "";
	public String netQuality = "";
	public String terminationMessage = "";
	public int timeoutMillis = 5000;
	public int appVersionCode = -1;
	public String scope = "";
	public boolean phoneRegistered = false;
	public boolean isMessagePending = true;
	public boolean acceptedTermsOfService = false;
	public final ArrayList transferCallKeys = new ArrayList<>();
	public ArrayList pendingCalls = new ArrayList<>();
	public long bandwidth = 20000000L;
	public String mfaUsername = "";
	public String mfaPassword = "";
	public int mfaCallId = -1;
	public boolean firstRun = true;
	public boolean progressBusy = false;
	public boolean checkNav = false;
	public boolean serviceRunning = false;
	public boolean conference = false;
	public boolean xCallerIdSetting = false;
	public String accessToken = "";
	public String refreshToken = "";
	public String iotumAccessToken = null;
	public String iotumRefreshToken = null;
	public String iotumSubscriberId = null;
	public int mediaEncryption = 0; // 0 none, 1 SO RTP, 2 standard SRTP
	/**
	 * Holds the defaults until setSupportedMmsCarriers replaces them. Entries are lower case
	 * because isMmsCarrierSupported lowercases the carrier before comparing.
	 */
	public final ArrayList mmsCarriers = new ArrayList<>(Arrays.asList(new String[]{"bandwidth", "inteliquent"}));
	public int expirySeconds = 1200;
	/** SIP server of the licence answer's srv_record ("host" and "port" of "host:port"). */
	public String unusedText = "";
	public String unusedSecondText = "";
	/** The SIP settings came from a configuration (DNS search stays on). */
	public boolean unusedFlagT = false;
	/** Numbers that go to the system dialer like the emergency numbers. */
	public ArrayList unusedCodecList = new ArrayList<>();
	/** Call ids of calls handled on this device. */
	public ArrayList unusedList = new ArrayList<>();
	/** Group chats are listed from the server (api 41+). */
	public boolean unusedFlagI = false;
	/** An incoming call screen was shown for the current call. */
	public boolean unusedFlagS = false;
	/** Voicemail transcription shown. */
	public boolean unusedFlagU = false;
	public boolean preferDeviceContacts = false;
	public boolean useAlternateContactFilters = false;
	public boolean contactsDisabled = false;
	public boolean groupMessagingEnabled = true;
	public boolean mediaEnabled = true;
	public boolean queueOnly = false;
	public boolean showCallTypeSettings = false;
	/** MMS size limit in bytes as the server gives it ("" for the default). */
	public String maxMmsSize = "";
	public long maxChatMediaSize = 0;
	/** Chat node: HTTP and socket URLs (from PORTAL_SOCKET_HOSTNAME). */
	public String portalSocketUrl = "";
	public String nodeUrl = "";
	public String nodeSocketUrl = "";
	public String iframeUrl = "";
	public String iframeTitle = "";
	public String deviceInfo = "";
	/** Bluetooth name of the device, sent with the licence lookup. */
	public String deviceToken = "";
	public final ArrayList activeCalls = new ArrayList<>();

	public UserSession() {
	}

	public UserSession(String username, String password, String serverName, String accessToken, String refreshToken, Activity activity, boolean isRefresh, boolean isSso) {
		// Set first so that the static helpers reached from startLogin, which read instance rather
		// than this, act on this session.
		instance = this;
		try {
			this.username = username;
			this.password = password;
			this.serverName = serverName;
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			if (serverName != null) {
				Logger2.debug("Server name", serverName);
			}
			// A password of "1" is not written to last_used_password; every other value is.
			if (!"1".equals(password)) {
				SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE).edit();
				editor.putString("last_used_password", password);
				editor.apply();
			}

			try {
				// getDeviceId can throw SecurityException without phone permission. Both that case
				// and a null result fall back to ANDROID_ID.
				TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService("phone");
				if (telephonyManager.getDeviceId() != null) {
					instance.deviceId = telephonyManager.getDeviceId();
				} else {
					instance.deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
				}
			} catch (Exception e) {
				instance.deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
			}

			instance.appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.warn("User", "Error retrieving application version name and code.");
			e.printStackTrace();
			// The process ends and no login is started.
			System.exit(-1);
		} catch (SecurityException e) {
			e.printStackTrace();
			if (activity instanceof LoginActivity) {
				((LoginActivity) activity).showLoginError(isRefresh, false);
			}
			// No login is started. The error is shown only when the caller is a LoginActivity.
			return;
		}
		CallEventLogger.initialize(activity);
		startLogin(password, accessToken, refreshToken, activity, isRefresh, isSso);
	}

	public static void parseSmsNumbers(String smsNumberResponse) {
		try {
			// Only smsNumbers is reset. mmsNumbers keeps its earlier entries and only gains
			// numbers here, checked with contains.
			PhoneNumber.numbers.clear();
			JSONArray smsNumbersArr = new JSONArray(smsNumberResponse);
			for (int i = 0; i < smsNumbersArr.length(); i++) {
				JSONObject currentNumber = (JSONObject) smsNumbersArr.get(i);
				String number = currentNumber.getString("number");
				// These values are discarded, but getString throws when a key is missing. An entry
				// without application, domain or dest therefore ends the whole loop, and numbers
				// parsed before it stay in the list.
				currentNumber.getString("application");
				currentNumber.getString("domain");
				currentNumber.getString("dest");
				String carrier = currentNumber.getString("carrier");
				boolean mmsCapable = false;
				// Either attribute marks the number as MMS capable
				boolean groupMMSCapable = false;

				// Both flags are compared as the string "true". org.json coerces a JSON boolean
				// true to that string, so both forms count.
				if (currentNumber.has("mmsCapable") && currentNumber.getString("mmsCapable").equals("true")) {
					mmsCapable = true;
				} else if (currentNumber.has("groupMMSCapable") && currentNumber.getString("groupMMSCapable").equals("true")) {
					mmsCapable = true;
				}
				if (currentNumber.has("groupMMSCapable") && currentNumber.getString("groupMMSCapable").equals("true")) {
					groupMMSCapable = true;
				}

				PhoneNumber phoneNumber = new PhoneNumber(number, carrier, mmsCapable, groupMMSCapable);

				PhoneNumber.numbers.add(phoneNumber);
				Logger2.debug("SMS Number Obj", currentNumber.toString());

				// mmsNumbers only takes numbers flagged mmsCapable. A number marked only
				// groupMMSCapable is MMS capable on its object but is not added here.
				if (currentNumber.has("mmsCapable") && currentNumber.getBoolean("mmsCapable")) {
					if (!PhoneNumber.mmsNumbers.contains(phoneNumber)) {
						PhoneNumber.mmsNumbers.add(phoneNumber);
					}
				}

			}
		} catch (Exception e) {
			// Any failure stops parsing without rethrowing, so callers never see an exception.
			Logger2.warn("User", "General exception in GetUIConfigsTask" + e.getMessage());
		}
	}

	/**
	 * <br/>
	 * <p>
	 * Utility function that checks whether a voice mail becomes enabled for this user.
	 * </p><br/>
	 *
	 * @param context that checks their permissions
	 * @return true if the voice mail becomes enabled
	 */
	public static boolean isVoicemailEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_SHOW_VOICEMAIL", true);
	}

	/**
	 * Requests an OAuth access token with the stored credentials.
	 *
	 * @param isRefresh Is this a fresh API call, or a refresh between Linphone Re-init's
	 */
	public static void requestAccessToken(Context context, UserSession session, boolean isRefresh) {
		String url = StringFormatter.concat(instance.baseUrl, "oauth2/token/");
		SubscriberCallback responseListener = new SubscriberCallback(session, context, isRefresh, 0);
		LoginStepErrorCallback errorListener = new LoginStepErrorCallback(isRefresh, 0);
		RequestCallback reachabilityErrorListener = new RequestCallback(0);
		LoginHelper loginHelper = LoginHelper.instance;
		Logger2.debug("LoginManager", "*** getAccessTokenTask " + url);
		HashMap<String, String> postParams = new HashMap<>();
		postParams.put("client_id", instance.clientId);
		postParams.put("client_secret", instance.clientSecret);
		// These are the fields of instance, not of session. The two are the same object only when
		// session is the current instance.
		postParams.put("grant_type", "password");
		postParams.put("username", instance.username);
		postParams.put("password", instance.password);

		// Only the key set is logged, so the password and client secret values stay out of the
		// log.
		Logger2.debug("User", "Access token task parameters: " + postParams.keySet());
		VolleyUtility.sendRequestSimple(context, url, postParams, responseListener, errorListener, reachabilityErrorListener);
	}

	/**
	 * Reads the user's SIP device from the server and, when the app is enabled,
	 * stores the login in preferences.
	 *
	 * @param context are we active now
	 */
	public static void fetchUserDevice(Context context, UserSession session, boolean isRefresh) {
		LinphoneActivity.t0.submit(new TaskRunnable(session, 11, context));

		String url = instance.baseUrl;
		SubscriberCallback responseListener = new SubscriberCallback(session, context, isRefresh, 4);
		CallHistoryProvider errorListener = new CallHistoryProvider(session, context, 4);

		RequestCallback reachabilityErrorListener = new RequestCallback(4);

		// When LoginActivity.instance is null, isTablet reports a phone, so the phone postfix is
		// used.
		boolean isTablet = isTablet(LoginActivity.instance);
		LoginHelper loginHelper = LoginHelper.instance;
		HashMap<String, String> params = new HashMap<>();
		String postfix;
		// This postfix rule is shared with createUserDevice and handleSubscriberInfo. A phone uses
		// phonePostfix or "m", and a tablet uses tabletPostfix or "t". Example: user "1001" on a
		// phone with no postfix gives "sip:1001m@" plus the domain.
		if (instance.phonePostfix.equals("")) {
			postfix = "m";
		} else {
			postfix = instance.phonePostfix;
		}
		if (isTablet) {
			postfix = instance.tabletPostfix.equals("") ? "t" : instance.tabletPostfix;
		}
		Logger2.debug("Postfix letter", postfix);
		params.put("object", "device");
		params.put("action", "read");
		params.put("domain", instance.domain);
		params.put("user", getUser());
		params.put("device", "sip:" + getUser() + postfix + "@" + instance.domain);
		params.put("format", "json");
		params.put("noNDP", "yes");
		Logger2.debug("User device params", params.toString());
		VolleyUtility.sendRequestSimple(context, url, params, responseListener, errorListener, reachabilityErrorListener);

		// Read from the cached UIConfigs, not from the response to the request above. With no such
		// config, the default of true saves the login.
		boolean isAppEnabled = UserSession.getBoolConfig(context, "MOBILE_ANDROID_ENABLED", true);
		if (isAppEnabled) {
			// Two preference files are written. LanraLinApp gets server, username and password;
			// the default file gets only username.
			SharedPreferences prefs = context.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE);
			SharedPreferences prefsDefault = context.getSharedPreferences(context.getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("servername", instance.serverName);
			edit.putString("username", instance.username);
			edit.putString("password", instance.password);
			edit.apply();

			SharedPreferences.Editor editDefault = prefsDefault.edit();
			editDefault.putString("username", instance.username);
			editDefault.apply();
		}
	}

	/**
	 * Creates a SIP device for the user with a random authentication key.
	 */
	public static void createUserDevice(UserSession session, Context context) {
		String url = instance.baseUrl;
		RequestCallback responseListener = new RequestCallback(5);
		RequestCallback errorListener = new RequestCallback(6);
		RequestCallback reachabilityErrorListener = new RequestCallback(7);
		boolean isTablet = isTablet(LoginActivity.instance);
		LoginHelper loginHelper = LoginHelper.instance;
		HashMap<String, String> params = new HashMap<>();
		// 10 characters from a 62-symbol alphabet give 62^10, about 8.4e17, possible keys.
		Random random = new SecureRandom();
		StringBuilder keyBuilder = new StringBuilder(10);
		for (int i = 0; i < 10; i++) {
			keyBuilder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
		}
		String authenticationKey = keyBuilder.toString();
		String postfix;
		if (instance.phonePostfix.equals("")) {
			postfix = "m";
		} else {
			postfix = instance.phonePostfix;
		}
		if (isTablet) {
			postfix = instance.tabletPostfix.equals("") ? "t" : instance.tabletPostfix;
		}
		Logger2.debug("Postfix letter", postfix);
		// Sent as a string, and "30" when the config is absent.
		String expires = getConfigValue(context, "ANDROID_SIP_EXPIRY_TIME", "30");
		params.put("object", "device");
		params.put("action", "create");
		params.put("format", "json");
		params.put("authentication_key", authenticationKey);
		params.put("domain", instance.domain);
		params.put("user", getUser());
		params.put("expires", expires);
		params.put("device", "sip:" + getUser() + postfix + "@" + instance.domain);
		// These fields are set when the request is sent, not when it succeeds.
		instance.displayName = instance.firstName + " " + instance.lastName;
		if (isTablet) {
			// Uses the same postfix rule as the device URI above, so sipAddress equals the user
			// part of that URI.
			instance.sipAddress = getUser() + (!instance.tabletPostfix.equals("") ? instance.tabletPostfix : "t");
		} else {
			instance.sipAddress = getUser() + (!instance.phonePostfix.equals("") ? instance.phonePostfix : "m");
		}
		UserSession current = instance;
		current.sipDomain = current.domain;
		current.authenticationKey = authenticationKey;
		VolleyUtility.sendRequestSimple(context, url, params, responseListener, errorListener, reachabilityErrorListener);
	}

	public static void logAccessTokenError(UserSession session, VolleyError error) {
		NetworkResponse response = error.networkResponse;
		String details;
		if (response != null) {
			StringBuilder builder = new StringBuilder("\n\nHeaders: ");
			Map headers = response.headers;
			details = builder.append(headers != null ? headers.toString() : "null").append(", message: ").append(error.getMessage())
					.toString();
		} else {
			details = "\n\nnull";
		}
		Logger2.log("Initial access token volley error is ", details, "User");
	}

	/**
	 * <p>
	 *
	 * @param context that wants to know if contacts are enabled
	 * @return <code>true</code> if contact can be looked up
	 */
	public static boolean isContactsEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_SHOW_CONTACTS", true);
	}

	public static boolean isChatEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_CHAT_ENABLED", true);
	}

	public static String getServerName() {
		if (instance == null)
			return null;
		return instance.serverName;
	}

	/**
	 * Retrieves a message from subscriber response to be displayed on the login screen if present
	 *
	 * @return message String
	 */
	public static String getMessage() {
		if (instance == null)
			return null;
		return instance.message;
	}

	public static String getUserAtDomain() {
		return instance == null ? null : instance.userAtDomain;
	}

	/**
	 * Creates user info by initializing the ContactCallEntry object with cached data
	 * from UserSession
	 *
	 * @return ContactCallEntry object with information that is cached from UserSession
	 */
	public static ContactCallEntry createUserInfo(Context context) {
		ArrayList emailList = new ArrayList();
		// The list always has exactly one element, which is null when there is no session.
		emailList.add(instance == null ? null : instance.email);

		ContactCallEntry currentUser = new ContactCallEntry();
		currentUser.setFirstName(getFirstName());
		currentUser.setLastName(getLastName());
		currentUser.user = getUser();
		currentUser.emails = emailList;
		currentUser.chatEnabled = isChatEnabled(context);

		return currentUser;
	}

	/**
	 * Converts the offset of the subscriber's time zone into an hour string such as
	 * "-5 HOUR" or "-5.5 HOUR". The sign is inverted: positive offsets get "-".
	 *
	 * @return the offset in hours followed by " HOUR"
	 */
	public static String formatUtcOffset() {
		// With no stored time zone id the device's zone is used. An unknown id makes
		// TimeZone.getTimeZone return GMT.
		String timeZoneId = instance.timeZoneId;
		TimeZone tz;
		if (timeZoneId == null) {
			tz = TimeZone.getDefault();
		} else {
			tz = TimeZone.getTimeZone(timeZoneId);
		}

		Calendar cal = Calendar.getInstance(tz);
		// The offset is taken at the current instant, so daylight saving time is included.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		// Hours and minutes are formatted without a sign, and the sign is added after. For
		// example, 19800000 ms becomes "+05:30".
		String offset = String.format(java.util.Locale.getDefault(), "%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

		String time = offset.split(":")[0];
		String minuteString = offset.split(":")[1];

		int time_h = Integer.parseInt(time);
		int time_m = Integer.parseInt(minuteString);

		int totalMinutes = (time_h * 60) + (offset.startsWith("-") ? -time_m : time_m);
		int absoluteMinutes = Math.abs(totalMinutes);

		int hours = absoluteMinutes / 60;
		// Minutes expressed as hundredths of an hour: 30 gives 50.0, 45 gives 75.0 and 15 gives
		// 25.0.
		double remainingMinutes = (time_m * 100) / 60.0;

		Log.d("User", "utcOffsetToHours: " + "RemainingMinutes: " + remainingMinutes +
				" Hours: " + time_h + " Minutes: " + time_m + " Total minutes: " + totalMinutes +
				" Absolute total minutes: " + absoluteMinutes + " Absolute hours: " + hours);

		String offsetToReturn = "";
		// The sign is inverted: a zone east of UTC gets "-", and a zone west of it gets no sign.
		offsetToReturn += (totalMinutes < 0 ? "" : "-");

		// Worked example for +05:30: "50.0" loses ".0", then its trailing zero, leaving 5, so the
		// result is "-5.5 HOUR". For +05:45, "75" stays and gives "-5.75 HOUR". For -05:00 no
		// fraction is added and the result is "5 HOUR".
		if (remainingMinutes != 0) {
			// Turn the fraction of an hour into its digits without trailing zeros
			String fraction = String.valueOf(remainingMinutes);
			int fractionDigits;
			try {
				fraction = fraction.trim();
				if (fraction.endsWith(".0")) {
					fraction = fraction.substring(0, fraction.length() - 2);
				}
				int end = fraction.length() - 1;
				for (int k = fraction.length() - 1; k >= 0; k--) {
					if (fraction.charAt(k) != '0') {
						end = k;
						break;
					}
				}
				fractionDigits = Integer.parseInt(fraction.substring(0, end + 1));
			} catch (NumberFormatException e) {
				fractionDigits = Integer.parseInt(fraction);
			}
			offsetToReturn = String.format(java.util.Locale.getDefault(), "%s%d%s HOUR", offsetToReturn, hours, "." + fractionDigits);
		} else {
			offsetToReturn = String.format(java.util.Locale.getDefault(), "%s%d HOUR", offsetToReturn, hours);
		}

		return offsetToReturn;
	}


	/**
	 * <p>
	 * Utility function that checks whether iotum video enabled for this user.
	 *
	 * @param context that checks their permissions
	 * @return <code>true</code> if iotum video can be used
	 */
	public static boolean isIotumVideoEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_IOTUM_VIDEO_ENABLED", false);
	}

	/**
	 * Accepts yes, y, true, t, on and 1 in any case. Everything else is false, including null, "",
	 * "no" and "0".
	 */
	public static boolean parseBooleanValue(String value) {
		// simple edge case
		if (value == null)
			return false;
		if (value.equals("")) {
			return false;
		}
		if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * This method takes any audio codecs from the UserSession.uiCodecList and reorders
	 * them to maintain their correct place in the array. Once this it done, it will be set
	 * in Linphone's PayloadType array.
	 * </p>
	 */
	public static void rearrangeAudioCodecs() {
		String debug;
		PayloadType[] payloadArray = LinphoneManager.getInstance().core.getAudioPayloadTypes(); // Grab Linphone codec array
		debug = "UIConfig codecs: " + UserSession.instance.uiCodecList.toString() + ", Array: ";
		for (PayloadType p : payloadArray) {
			debug = StringFormatter.builderOf(debug).append(p.getMimeType()).append(", ").toString();
		}
		Logger2.debug("rearrangeArrayUIConfig", debug);

		// Same length as Linphone's list. Matches are placed in uiCodecList order from index 0,
		// and the leftover codecs follow them.
		PayloadType[] orderedPayload = new PayloadType[payloadArray.length];    // Will hold the final ordered list
		int index = 0;
		// Loop until 'i' gets equal to number of codecs in the list
		for (int i = 0; i < UserSession.instance.uiCodecList.size(); i++) {
			/*First outer loop retrieves a codec name and inner loop goes through linphone payload list:
			 * If we find a matching name in linphone list, do the following:
			 * 	-Put it in orderedPayload after the codecs placed before it
			 * 	-Clear the entry in the linphone list.
			 */
			for (int j = 0; j < payloadArray.length; j++) {
				// A placed payload is nulled in payloadArray so the second pass does not place it
				// again.
				if (payloadArray[j] != null && matchesCodec((String) UserSession.instance.uiCodecList.get(i), payloadArray[j])) {
					orderedPayload[index++] = payloadArray[j];
					payloadArray[j] = null;
				}
			}
		}

		/*Once the codecs from UIConfig are added, we add codec list to the end:
		 * Loop starts at index of last UIConfig codec, and retrieves all non null
		 * linphone codecs, which will be added according to remaining list.
		 */
		for (int j = 0; j < payloadArray.length; j++) {
			if (payloadArray[j] != null) {
				orderedPayload[index] = payloadArray[j];
				index++;
			}
		}

		/*Codecs that are not in the UI Config are output as disabled.
		 * Loop through list and check if codec matches. If not, disable it.
		 */
		for (int i = 0; i < orderedPayload.length; i++) {
			// Every slot is dereferenced here, so the two passes above must fill the whole array.
			// That holds because each payload type is placed exactly once by one of them.
			PayloadType pt = orderedPayload[i];
			boolean isMatching = false;

			innerloop:
			for (Object entry : UserSession.instance.uiCodecList) {
				String u = (String) entry;
				if (u.contains(":")) {
					if (!u.toLowerCase().contains(pt.getMimeType().toLowerCase())) {
						continue;
					}

					// This is the same test as matchesCodec, written negated. The entry is skipped
					// unless the clock rate appears in it or the channel count appears after the
					// colon.
					if (!u.toLowerCase().contains(Integer.toString(pt.getClockRate()).toLowerCase()) && !u.substring(u.indexOf(":") + 1).contains(Integer.toString(pt.getChannels()))) {
						continue;
					}

					// Code to successfully match
					isMatching = true;
					break innerloop;
				} else {
					if (!u.toLowerCase().contains(pt.getMimeType().toLowerCase())) {
						continue;
					}

					// Code to successfully match
					isMatching = true;
					break innerloop;
				}
			}

			if (isMatching) {
				Logger2.debug("Allowed audio codec", "Name: " + pt.getMimeType() + ", Clock rate: " + pt.getClockRate() + ", Channels: " + pt.getChannels());
				pt.enable(true);
			} else {
				pt.enable(false);
			}
		}

		// Finally set the arrangements
		LinphoneManager.getInstance().core.setAudioPayloadTypes(orderedPayload);
	}

	/**
	 * <p>
	 * This method queries LinPhone Audio codecs and creates an ArrayList with
	 * the codecs set in the uiConfigs and available in Linphone Audio Codecs.
	 * It is used to retrieve UIConfig order and values to be rearranged in the LinPhone Audio codecs
	 * </p>
	 *
	 * @param ctx The Activity Context
	 * @return the configured codec names that Linphone supports, or null if none are configured
	 */
	public static ArrayList getEnabledAudioCodecs(Context ctx) {
		String value = null;

		try {
			// null is returned both when the config is absent and when anything throws. An empty
			// list means that no entry matched.
			value = UserSession.getConfigValue(ctx, "MOBILE_ENABLED_CODEC_LIST_AUDIO", null);
			if (value != null)
				Logger2.debug("Audio codecs UIConfig", value);
			if (value == null)
				return null;

			ArrayList uiCodecList = new ArrayList();
			// Commas split the list when any comma is present, otherwise spaces do. "opus,G722"
			// and "opus G722" both give two tokens, but "opus, G722 PCMU" gives "opus" and "G722
			// PCMU".
			StringTokenizer tokens = new StringTokenizer(value, (value.contains(",") ? "," : " "));
			while (tokens.hasMoreTokens()) {
				String s = tokens.nextToken().trim();
				// Empty tokens and the literal "null" are skipped. Tokens that match no Linphone
				// payload are dropped, and duplicates are kept.
				if (s.equals("") || s.equalsIgnoreCase("null"))
					continue;

				PayloadType[] payloadTypes = LinphoneManager.getInstance().core.getAudioPayloadTypes();
				if (payloadTypes == null)
					continue;

				codecLoop:
				for (PayloadType pt : payloadTypes) {
					if (matchesCodec(s, pt)) {
						uiCodecList.add(s);
						break codecLoop;
					}
				}
			}
			return uiCodecList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the custom call queue statuses from the UI Config.
	 *
	 * @param context
	 */
	public static void loadCallQueueStatuses(Context context) {
		UserSession.callQueueStatuses.clear();

		String custom1 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_1", null);
		String custom2 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_2", null);
		String custom3 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_3", null);
		String custom4 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_4", null);
		String custom5 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_5", null);
		String custom6 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_6", null);
		String custom7 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_7", null);
		String custom8 = getConfigValue(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_8", null);

		// Statuses keep their CUSTOM_n order with the gaps closed. If only 1 and 3 are set, the
		// list has two elements, with CUSTOM_3 at index 1.
		if (custom1 != null)
			callQueueStatuses.add(custom1);

		if (custom2 != null)
			callQueueStatuses.add(custom2);

		if (custom3 != null)
			callQueueStatuses.add(custom3);

		if (custom4 != null)
			callQueueStatuses.add(custom4);

		if (custom5 != null)
			callQueueStatuses.add(custom5);

		if (custom6 != null)
			callQueueStatuses.add(custom6);

		if (custom7 != null)
			callQueueStatuses.add(custom7);

		if (custom8 != null)
			callQueueStatuses.add(custom8);
	}

	/**
	 * <p>
	 * Checks config setting to determine if this user has call center enabled.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCallCenterEnabled(Context context) {
		// Off by default. When it is on, the user still needs MOBILE_SHOW_CALL_CENTER_AGENT, or a
		// scope that is exactly "Call Center Agent" or "Call Center Supervisor" (case-sensitive).
		boolean callCenterEnabled = UserSession.getBoolConfig(context, "MOBILE_ANDROID_CALL_CENTER_ENABLED", false);
		if (!callCenterEnabled) {
			Logger2.log(new StringBuilder("callCenterDisabled via UI config. User scope: "), UserSession.instance.scope, "User");
			return false;
		}
		Logger2.log(new StringBuilder("callCenterEnabled via UI config. User scope: "), UserSession.instance.scope, "User");
		// check if the config says to override hiding Call Center items
		boolean configOverride = UserSession.getBoolConfig(context, "MOBILE_SHOW_CALL_CENTER_AGENT", false);
		if (configOverride) {
			return true;
		} else if (UserSession.instance.scope.equals("Call Center Agent") || UserSession.instance.scope.equals("Call Center Supervisor")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCallHistoryEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_SHOW_CALLHISTORY", true);

	}


	public static boolean isPlainSipMode(Context context) {
		// Plain SIP mode applies only when every check is false. Most checks default to true, so a
		// user with no UIConfigs is never in plain SIP mode.
		if (isCallCenterEnabled(context) || isContactsEnabled(context)
				|| isVoicemailEnabled(context) || isChatEnabled(context)
				|| isCallHistoryEnabled(context)
				|| getBoolConfig(context, "MOBILE_ANDROID_SHOW_VIDEO", true)
				|| isIotumVideoEnabled(context)) {
			return false;
		}
		return true;
	}

	/**
	 * Find out if an entry in the uiConfigs matches a payload type
	 *
	 * @param key The string in the UIConfigs
	 * @param pt  The payload from Linphone
	 * @return True if the string matches the payload
	 */
	public static boolean matchesCodec(String key, PayloadType pt) {
		// if the UIConfig codec name includes a clock rate
		if (key.contains(":")) {
			// The mime type must be a substring of key, ignoring case. After that, either the
			// clock rate anywhere in key or the channel count after the colon must appear.
			// "opus:48000" matches opus at 48000 Hz.
			if (!key.toLowerCase().contains(pt.getMimeType().toLowerCase()))
				return false;

			// If the name matches, the clock rate or the channel count must match too
			if (key.toLowerCase().contains(Integer.toString(pt.getClockRate()).toLowerCase()) || key.substring(key.indexOf(":") + 1).contains(Integer.toString(pt.getChannels())))
				return true;
			else
				return false;
		} // if the UIConfig codec name includes only the format name
		else {
			// Without a colon, every payload whose mime type is a substring of key matches,
			// whatever its clock rate. So "opus" matches all opus entries.
			if (key.toLowerCase().contains(pt.getMimeType().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static boolean getBoolConfig(Context context, String key, boolean def) {
		boolean rv = def;
		JSONArray arr = SharedPreferencesUtility.getUiConfigs(context);
		// With no cached UIConfigs, every lookup returns its default.
		if (arr == null) return rv;
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject jsonObj = arr.getJSONObject(i);
				// Entries without config_name, or that fail to parse, are skipped.
				if (!jsonObj.has("config_name"))
					continue;
				// The first entry with this exact name wins. Its value goes through
				// parseBooleanValue, so an unrecognised value gives false, not def.
				if (jsonObj.getString("config_name").contentEquals(key)) {
					if (((JSONObject) arr.get(i)).getString("config_name").equals("MOBILE_ANDROID_ENABLED")) {
						Logger2.debug("CheckBoolUIConfig", "found MOBILE_ANDROID_ENABLED::" + ((JSONObject) arr.get(i)).toString());
					}
					return parseBooleanValue(((JSONObject) arr.get(i)).getString("config_value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rv;
	}

	public static boolean isTablet(LoginActivity loginActivity) {
		// A null activity counts as a phone.
		if (loginActivity == null)
			return false;
		//Determines if a device is a phone or a tablet
		Display display = loginActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Diagonal in inches from physical dpi. 1200x1920 px at 240 dpi is 5 by 8 in, about 9.4
		// in, so a tablet. 1080x1920 at 420 dpi is about 5.2 in, so a phone.
		float widthInches = metrics.widthPixels / metrics.xdpi;
		float heightInches = metrics.heightPixels / metrics.ydpi;
		double mDiagonalInches = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
		return mDiagonalInches >= 7.8;
	}


	/**
	 * <p>
	 * This method reorders Linphone's audio codecs so the codecs in preferredCodecs
	 * come first and are the only ones enabled.
	 * </p>
	 */
	public static void applyDefaultAudioCodecs() {
		//Grab Linphone codec array
		PayloadType[] payloadArray = LinphoneManager.getInstance().core.getAudioPayloadTypes();
		//Will hold the final ordered list
		PayloadType[] orderedPayload = new PayloadType[payloadArray.length];
		int index = 0;

		/* Loop until 'i' gets equal to number of codecs in the list
		 * First loop retrieves a codec name and inner loop goes through
		 * linphone payload list:
		 * - If names match, add it to orderedPayload after the codecs
		 * placed before it
		 * - Clear the entry in the linphone list.
		 */
		for (int i = 0; i < preferredCodecs.length; i++) {
			// Matches are placed in preferredCodecs order, by exact mime type ignoring case, and
			// the leftovers follow them.
			for (int j = 0; j < payloadArray.length; j++) {
				if (payloadArray[j] != null && payloadArray[j].getMimeType().equalsIgnoreCase(preferredCodecs[i])) {
					orderedPayload[index++] = payloadArray[j];
					payloadArray[j] = null;
				}
			}
		}

		/* Once the codecs from preferredCodecs are added, we add codec
		 * list to the end:
		 * Loop starts at index of last preferredCodec codec, and
		 * retrieves all non null linphone codecs, which will be
		 * added according to remaining list.
		 */
		for (int j = 0; j < payloadArray.length; j++) {
			if (payloadArray[j] != null) {
				orderedPayload[index] = payloadArray[j];
				index++;
			}
		}

		/* Codecs that are not in preferredCodecs are output as disabled.
		 * Loop through list and check if codec matches. If not, disable it.
		 */
		for (int i = 0; i < orderedPayload.length; i++) {
			PayloadType pt = orderedPayload[i];
			boolean isMatching = false;

			innerloop:
			for (String preferredCodec : preferredCodecs) {
				if (pt.getMimeType().equalsIgnoreCase(preferredCodec)) {
					isMatching = true;
					break innerloop;
				}
			}

			if (isMatching) {
				Logger2.debug("Allowed audio codec", "Name: " + orderedPayload[i].getMimeType() + ", Clock rate: " + orderedPayload[i].getClockRate() + ", Channels: " + orderedPayload[i].getChannels());
				orderedPayload[i].enable(true);
			} else {
				orderedPayload[i].enable(false);
			}
		}
		// Finally set the arrangements
		LinphoneManager.getInstance().core.setAudioPayloadTypes(orderedPayload);
	}

	/**
	 * <p>
	 * Reads a UIConfig value, returning the default if the UIConfig is not present.
	 * PORTAL_LEGACY_WINDOW_BEHAVIOR only accepts force_reset, warn or silent and falls back to force_reset.
	 *
	 * @param context User's activity context
	 * @param key     The UIConfig key
	 * @param def     The value to return if the UIConfig is not present
	 * @return The UIConfig value.
	 */
	public static String getConfigValue(Context context, String key, String def) {
		String returnVal = def;
		JSONArray uiConfigs = SharedPreferencesUtility.getUiConfigs(context);

		if (uiConfigs == null) return returnVal;

		for (int i = 0; i < uiConfigs.length(); i++) {
			try {
				// The first entry with this exact name wins. An entry lacking config_name throws
				// JSONException and is skipped.
				if (((JSONObject) uiConfigs.get(i)).getString("config_name").contentEquals(key)) {
					if ("PORTAL_LEGACY_WINDOW_BEHAVIOR".equals(key)) {

						final ArrayList<String> acceptableValues = new ArrayList<>(3);
						acceptableValues.add("force_reset");
						acceptableValues.add("warn");
						acceptableValues.add("silent");

						String value = uiConfigs.getJSONObject(i).getString("config_value");
						// Any other value, such as "Warn" with a capital, becomes force_reset.
						returnVal = acceptableValues.contains(value) ? value : "force_reset";
					} else
						returnVal = uiConfigs.getJSONObject(i).getString("config_value");
					return returnVal;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}

	/**
	 * Clears the stored session data, keeping a few device settings, resets the
	 * cached lists and screens and starts a new empty session.
	 *
	 * @param context used to access the preferences
	 */
	public static void logout(Context context) {
		SharedPreferences prefs = null;
		try {
			// If the encrypted preferences cannot be opened, prefs stays null. The password reset
			// below is then skipped, but the rest of logout still runs.
			prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
			SharedPreferencesUtility.getStringSafe(prefs, context.getString(R.string.reseller), null);
		} catch (Exception E) {
			E.printStackTrace();
		}

		SharedPreferences lanralinDefault = context.getSharedPreferences(context.getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE);
		// These values are read before the clear so they can be written back. Everything else in
		// the default file is dropped.
		String mobileSipUser = SharedPreferencesUtility.getStringSafe(lanralinDefault, context.getString(R.string.sip_user), null);
		String mobileNumber = SharedPreferencesUtility.getStringSafe(lanralinDefault, "mobile number", null);
		int apiVersion = SharedPreferencesUtility.getIntSafe(lanralinDefault, "API Version");
		String loginType = SharedPreferencesUtility.getStringSafe(lanralinDefault, "login_type", null);
		boolean gravitarPermission = SharedPreferencesUtility.getBooleanSafe(lanralinDefault, "Gravitar Permission", false);
		boolean phoneContactPermission = SharedPreferencesUtility.getBooleanSafe(lanralinDefault, "Phone Contacts Permission", false);
		boolean permissionShown = SharedPreferencesUtility.getBooleanSafe(lanralinDefault, "contacts_perm_shown", false);
		boolean acceptedMLPDialog = SharedPreferencesUtility.getBooleanSafe(lanralinDefault, "accepted_mlp_dialog", false);

		SharedPreferences.Editor editDefault = lanralinDefault.edit();
		// Editor.clear is applied before the puts below, whatever the call order, so the restored
		// values survive the single apply.
		editDefault.clear();

		// reset the stored value with null
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(context.getString(R.string.pass), null);
			prefsEditor.apply();
			Logger2.debug("Host name reset", SharedPreferencesUtility.getStringSafe(prefs, context.getString(R.string.pass), null));
		}
		context.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE).edit().remove("password").apply();

		editDefault.putString(context.getString(R.string.sip_user), mobileSipUser);
		editDefault.putString("mobile number", mobileNumber);
		editDefault.putInt("API Version", apiVersion);
		editDefault.putString("login_type", loginType);
		editDefault.putBoolean("Gravitar Permission", gravitarPermission);
		editDefault.putBoolean("Phone Contacts Permission", phoneContactPermission);
		editDefault.putBoolean("contacts_perm_shown", permissionShown);
		editDefault.putBoolean("accepted_mlp_dialog", acceptedMLPDialog);
		editDefault.apply();


		// clear the call history
		CallRecord.resetCallHistory();

		// reset the voicemail lists
		VoicemailFragment voicemailFrag;
		voicemailFrag = VoicemailFragment.getInstance();
		if (voicemailFrag != null) {
			VoicemailFragment.listLoading = false;
			SwipeRefreshLayout newRefreshLayout = voicemailFrag.newRefreshLayout;
			if (newRefreshLayout != null)
				newRefreshLayout.setRefreshing(false);

			SwipeRefreshLayout savedRefreshLayout = voicemailFrag.savedRefreshLayout;
			if (savedRefreshLayout != null)
				savedRefreshLayout.setRefreshing(false);

			voicemailFrag.updateState(0, 1);
			voicemailFrag.updateState(1, 1);
			voicemailFrag.updateState(2, 1);
			LazyListView listView = voicemailFrag.listView;
			if (listView != null) {
				listView.refresh();
			}
		}

		HashMap entryMap = ContactCallEntry.entryMap;
		AppState appState = AppState.instance;
		if (appState != null && appState.callList != null) {
			// resort list for the comparator
			ContactCallEntry.callEntries.sort(new ContactComparator(1, true));
			appState.callList = ContactCallEntry.callEntries;
		}
		// clear quick call info
		ContactCallEntry.callEntries.clear();
		ContactCallEntry.cache = new ContactCache();
		ContactCallEntry.offset = 0; //> reset the list paging counter
		ContactCallEntry.totalCount = 0; //> reset the list item count

		ArrayList phoneContacts = PhoneContact.contacts;
		if (phoneContacts != null) {
			phoneContacts.clear();
		} else {
			PhoneContact.contacts = new ArrayList<>();
		}

		AnsweringRuleHelper.getInstance(null);
		// cleanup settings
		SettingsScreen settingsScreen = SettingsScreen.instance;
		if (settingsScreen != null) {
			settingsScreen.onDestroy();
		}

		// clear stored phone numbers
		PhoneNumber.mmsNumbers.clear();
		PhoneNumber.numbers.clear();

		ChatAndSMSFragment chatAndSMSFragment = ChatAndSMSFragment.instance;
		if (chatAndSMSFragment != null) {
			// chat detail items
			ChatSession.sessions.clear();
			// ask the data to update the list
			DialerViewModel viewModel = chatAndSMSFragment.viewModel;
			ArrayList emptyList = new ArrayList<>();
			viewModel.liveData.setValue(emptyList);
			ChatAndSMSFragment.state = 1; //> set for any message that is pending processing
		}
		// Replaced after the static lists are reset. From here on the getters return the empty
		// defaults, "" rather than null.
		instance = new UserSession();
		// Clear the user, access token and api host name
		try {
			// The encrypted keys user, api_hostname and accesstoken are cleared last, each with
			// its own apply.
			prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
			prefs.edit().putString("user", null).apply();
			prefs.edit().putString("api_hostname", null).apply();
			prefs.edit().putString("accesstoken", null).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDeviceId() {
		return instance == null ? null : instance.deviceId;
	}

	/** "user@domain" of the session, the id the portal knows the user by. */
	public static String getUserId() {
		return getUserAtDomain();
	}

	/** The dialer tab shows in plain SIP mode. */
	public static boolean isDialerEnabled(Context context) {
		return isPlainSipMode(context);
	}

	public static boolean isChatEnabledForUser(Context context) {
		return isChatEnabled(context);
	}

	public static boolean isConverseEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_CONVERSE_ENABLED", true);
	}

	public static boolean isConveneEnabled(Context context) {
		return getBoolConfig(context, "MOBILE_ANDROID_CONVENE_ENABLED", true);
	}

	public static boolean isApiVersionFortyOnePlus() {
		return isApiVersion41OrHigher();
	}

	public final boolean canMessageFrom(PhoneNumber phoneNumber) {
		return isMmsCarrierSupported(phoneNumber);
	}

	public final String getAvatarUrl() {
		return getGravatarUrl();
	}

	public static String getBaseUrl() {
		return instance == null ? null : instance.baseUrl;
	}

	public static String getDomain() {
		return instance == null ? null : instance.domain;
	}

	public static String getUser() {
		return instance == null ? null : instance.user;
	}

	public static String getFirstName() {
		return instance == null ? null : instance.firstName;
	}

	public static String getInitials(Context c) {
		String initials = "";

		// The flag swaps the order: first "Jane" and last "Doe" give "JD", or "DJ" when it is set.
		// An empty name contributes nothing.
		Boolean firstLastReverse = getBoolConfig(c, "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);

		if (!firstLastReverse) {
			if (!"".equals(getFirstName())) {
				initials = initials + getFirstName().substring(0, 1);
			}

			if (!"".equals(getLastName())) {
				initials = StringFormatter.builderOf(initials).append(getLastName().substring(0, 1)).toString();
			}
		} else {
			if (!"".equals(getLastName())) {
				initials = initials + getLastName().substring(0, 1);
			}

			if (!"".equals(getFirstName())) {
				initials = StringFormatter.builderOf(initials).append(getFirstName().substring(0, 1)).toString();
			}
		}
		return initials;
	}

	public static String getLastName() {
		return instance == null ? null : instance.lastName;
	}

	public static boolean isApiVersion41OrHigher() {
		Logger2.debug("ApiVersionFortyOnePlus", "" + (instance.getMajorApiVersion() >= 41));
		UserSession session = instance;
		return session != null && session.getMajorApiVersion() >= 41;
	}

	/**
	 * Will parse the subscriber JSON and preserve variables
	 * into the current session.
	 *
	 * @param context
	 * @param json    representing subscriber information
	 * @param refresh if <code>true</code> we are refreshing
	 */
	public static void saveSubscriberInfo(Context context, UserSession session, String json, boolean refresh) {
		Logger2.debug("User", "saveSubscriberInfo: " + json);

		try {
			JSONArray subscriber = new JSONArray(json);
			// Only the first row is read. A missing user, domain, scope, first_name, last_name,
			// dial_plan or vmail_greeting throws, is caught below, and skips the UIConfig fetch.
			JSONObject row = subscriber.getJSONObject(0);
			instance.user = row.getString("user");
			instance.domain = row.getString("domain");
			instance.userAtDomain = instance.user + "@" + instance.domain;
			instance.scope = row.getString("scope");
			instance.user = row.getString("user");
			instance.domain = row.getString("domain");
			instance.message = row.has("message") ? row.getString("message") : "";
			instance.firstName = row.getString("first_name");
			instance.lastName = row.getString("last_name");
			if (row.has("email"))
				instance.email = row.getString("email");
			instance.dialPlan = row.getString("dial_plan");

			// A non-numeric greeting falls back to 0, just like an empty one.
			if (!"".equals(row.getString("vmail_greeting"))) {
				try {
					ApiClient.voicemailGreeting = Integer.parseInt(row.getString("vmail_greeting"));
				} catch (Exception E) {
					E.printStackTrace();
					ApiClient.voicemailGreeting = 0;
				}
			} else {
				ApiClient.voicemailGreeting = 0;
			}

			// time_zone is optional. If it is never set, formatUtcOffset uses the device's zone.
			if (row.has("time_zone"))
				instance.timeZoneId = row.getString("time_zone");

			// now check to get the uiconfigs
			session.fetchUiConfig(context, refresh);
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	/**
	 * Will parse the device JSON and preserve variables
	 * into the current session.
	 *
	 * @param array     representing device information.
	 * @param gotoUiApp passed on when showing a login error
	 */
	public static void handleSubscriberInfo(UserSession session, JSONArray array, boolean gotoUiApp) {
		try {
			// An empty array skips the field updates but still reports login success below.
			if (array.length() > 0) {
				JSONObject json = array.getJSONObject(0);

				try {
					// sub_fullname is preferred over subscriber_name. With neither present, the
					// name is cleared.
					if (json.has("sub_fullname")) {
						UserSession.instance.displayName = json.getString("sub_fullname");
					} else if (json.has("subscriber_name")) {
						UserSession.instance.displayName = json.getString("subscriber_name");
					} else {
						UserSession.instance.displayName = "";
					}

					// "sip:<user>@<domain>" becomes [<user>, <domain>]. An aor without "@" throws
					// at the sipDomain line; the outer handler catches it and shows the login
					// error.
					String[] aorData = json.getString("aor").replace("sip:", "").split("@");
					if (isTablet(LoginActivity.instance)) {    // tablets use the suffix t
						UserSession.instance.sipAddress = json.getString("aor_user").concat(UserSession.instance.tabletPostfix.equals("") ? "t" : UserSession.instance.tabletPostfix);
					} else {
						UserSession.instance.sipAddress = json.getString("aor_user").concat(UserSession.instance.phonePostfix.equals("") ? "m" : UserSession.instance.phonePostfix);
					}
					Logger2.debug("Postfix", UserSession.instance.sipAddress);

					UserSession.instance.sipDomain = aorData[1];
					UserSession.instance.authenticationKey = json.getString("authentication_key");

					if (json.has("call_processing_rule")) {
						String key = json.getString("call_processing_rule");
						// SRTP is tested first. A rule matching neither pattern leaves
						// mediaEncryption unchanged.
						if (key.contains("SRTP") || key.contains("srtp")) {
							UserSession.instance.mediaEncryption = 2;
						} else if (key.contains("SoRTP") || key.contains("sortp") || key.contains("SORTP")) {
							UserSession.instance.mediaEncryption = 1;
						}
					}


					if (!json.has("expires") || json.getString("expires").equals("") || json.getString("expires").equalsIgnoreCase("null")) {
						Logger2.debug("User", "Expires value for user device is null or unexpected, setting expires to default of 30");
					} else {
						String regex = "\\D+";//regular expression
						String replacement = "";//replacement string
						String ExpireInSeconds = json.getString("expires").replaceAll(regex, replacement);

						// an unparsable value is handled by the outer catch
						UserSession.instance.expirySeconds = Math.max(Integer.parseInt(ExpireInSeconds), 30);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Also reached after the inner JSONException catch, so login can succeed with some
			// device fields kept from before.
			try {
				if (LoginActivity.isActive()) {
					LoginActivity.instance.onLoginSuccess(true);
				} else {
					LinphoneLauncherActivity launcher = LinphoneLauncherActivity.instance;
					if (launcher != null) launcher.finishLogin();
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
		} catch (Exception E) {
			E.printStackTrace();

			try {
				if (LoginActivity.isActive()) {
					LoginActivity.instance.showLoginError(gotoUiApp, false);
				}
			} catch (Exception E2) {
				E2.printStackTrace();
			}
		}
	}

	public static void saveClientCredentials(JSONObject json) {
		try {
			String client = null;
			String secret = null;
			JSONObject oauth = json.getJSONObject("server");
			if (oauth.has("client_id"))
				client = oauth.getString("client_id");
			if (oauth.has("client_secret"))
				secret = oauth.getString("client_secret");

			SharedPreferences prefs = MyApp.instance.getApplicationContext().getSharedPreferences(MyApp.instance.getApplicationContext().getString(R.string.lanralin_shared_prefs), Context.MODE_PRIVATE);
			// Nothing is stored unless both client_id and client_secret are present. A missing
			// "server" object throws and is caught below.
			if (prefs == null || client == null || secret == null)
				return;

			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(MyApp.instance.getApplicationContext().getString(R.string.lanralin_client_id_key), client);
			prefsEditor.putString(MyApp.instance.getApplicationContext().getString(R.string.lanralin_client_secret_key), secret);
			prefsEditor.apply();
			Logger2.debug("User", "SharedPrefs -- ID: " + client + ", Secret: [hidden]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param response
	 * @param isr
	 * @param context
	 */
	public static void handleAccessTokenResponse(UserSession session, Context context, String response, boolean isr, boolean isSSO) {
		Logger2.debug("User", "*** Access token response 1 : " + (response == null ? null : "received"));
		// A null response shows the login error and stops.
		if (response == null) {
			try {
				Logger2.debug("GetAccessTokenTask", "Return value is NULL");

				if (LoginActivity.isActive()) {
					LoginActivity.instance.showLoginError(isr, isSSO);
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
		} else {
			Logger2.debug("User", "****Access token response 2 : received");

			// check MFA
			try {
				JSONObject json = null;
				json = new JSONObject(response);

				// MFA is signalled by either mfa or scope equal to "mfa_required". The response is
				// then handed to LoginActivity and token handling stops.
				if ((json.has("mfa") && json.getString("mfa").equals("mfa_required")) ||
						(json.has("scope") && json.getString("scope").equals("mfa_required"))) {
					try {
						if (LoginActivity.isActive()) {
							LoginActivity.instance.handleMfa(json);
						}
					} catch (Exception E) {
						E.printStackTrace();
					}

					return;
				}
			} catch (Exception E) {
				E.printStackTrace();
			}

			try {
				String access_token = null;
				String refresh_token = null;
				String reseller = null;
				JSONObject json = null;
				json = new JSONObject(response);

				// Tokens are taken only when legacy is true or scope is non-empty. Anything else
				// goes to the login error path.
				if (json.has("legacy") && json.getBoolean("legacy")) {
					access_token = json.getString("access_token");
					refresh_token = json.getString("refresh_token");
				} else if (json.has("scope") && !"".equals(json.get("scope"))) {
					access_token = json.getString("access_token");
					refresh_token = json.getString("refresh_token");
				} else {
					// any other token response should be considered an error
					throw new Exception("legacyLoginError");
				}

				// territory is stored as reseller, which fetchUiConfig later sends with the
				// UIConfig request.
				if (json.has("territory")) {
					reseller = json.getString("territory");
				}

				SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);

				if (prefs != null) {
					prefs.edit().putString("accesstoken", access_token).apply();
					prefs.edit().putString("refreshtoken", refresh_token).apply();
					prefs.edit().putString("reseller", reseller).apply();
				}

				// The session and ApiClient both hold the tokens before the subscriber request is
				// sent.
				instance.accessToken = access_token;
				instance.refreshToken = refresh_token;
				ApiClient.accessToken = access_token;
				ApiClient.refreshToken = refresh_token;

				LoginHelper.fetchSubscriber(
						context,
						instance.baseUrl,
						new SubscriberCallback(session, context, isr, 1),
						new LoginStepErrorCallback(isr, 1),
						new RequestCallback(1)
				);

			} catch (Exception E) {
				E.printStackTrace();

				try {
					if (LoginActivity.isActive()) {
						LoginActivity.instance.showLoginError(isr, isSSO);
					}
				} catch (Exception E2) {
					E2.printStackTrace();
				}
			}
		}
	}

	public final int getMajorApiVersion() {
		// An empty version gives 0, so isApiVersion41OrHigher is false.
		if ("".equals(this.apiVersion)) {
			return 0;
		}
		// "v 44.1" gives "44". With no space the start index is 0, so "44.1" also gives "44". A
		// version without a dot makes substring throw.
		String apiVersion = this.apiVersion;
		// the major version sits between the first space and the first dot
		String major = apiVersion.substring(apiVersion.indexOf(' ') + 1, this.apiVersion.indexOf('.'));
		Logger2.debug("Major API Version", major);
		return Integer.parseInt(major);
	}

	public final void fetchSmsNumbers(Context context, boolean isSso, boolean isRefresh) {
		Logger2.debug("User", "API called getSmsNumbers isSso" + isSso);
		String url = instance.baseUrl;
		SmsNumbersCallback responseListener = new SmsNumbersCallback(this, context, isRefresh, isSso, 0);
		SubscriberCallback errorListener = new SubscriberCallback(this, context, isSso, 3);
		RequestCallback reachabilityErrorListener = new RequestCallback(3);
		LoginHelper loginHelper = LoginHelper.instance;
		HashMap<String, String> params = StringFormatter.mapOf("object", "smsnumber", "action", "read");
		params.put("domain", getDomain());
		params.put("dest", getUser());
		params.put("format", "json");
		VolleyUtility.sendRequestSimple(context, url, params, responseListener, errorListener, reachabilityErrorListener);
	}

	public final void fetchUiConfig(Context context, boolean isRefresh) {
		String url = instance.baseUrl;
		SubscriberCallback responseListener = new SubscriberCallback(context, this, isRefresh);
		LoginStepErrorCallback errorListener = new LoginStepErrorCallback(isRefresh, 2);
		RequestCallback reachabilityErrorListener = new RequestCallback(2);
		LoginHelper loginHelper = LoginHelper.instance;
		HashMap<String, String> params = new HashMap<>();
		SharedPreferences prefs = SharedPreferencesUtility.createEncryptedPreferences(context);
		String reseller = null;
		if (prefs != null) {
			reseller = SharedPreferencesUtility.getStringSafe(prefs, "reseller", null);
		}
		params.put("object", "uiconfig");
		params.put("action", "read");
		params.put("domain", instance.domain);
		params.put("user", getUser());
		// "*" asks for every config. role is the scope stored by saveSubscriberInfo.
		params.put("config_name", "*");
		params.put("role", instance.scope);
		// reseller is sent only when a territory was stored along with the tokens.
		if (reseller != null) {
			params.put("reseller", reseller);
		}
		params.put("format", "json");
		VolleyUtility.sendRequestSimple(context, url, params, responseListener, errorListener, reachabilityErrorListener);
	}

	public final boolean isMmsCarrierSupported(PhoneNumber phoneNumberObj) {
		ArrayList mmsCarriers = this.mmsCarriers;
		// An empty carrier list means no number is MMS capable by carrier.
		if (mmsCarriers.isEmpty()) return false;

		return mmsCarriers.contains(phoneNumberObj.carrier.toLowerCase());
	}

	public final void setSupportedMmsCarriers(String carrierList) {
		ArrayList mmsCarriers = this.mmsCarriers;
		mmsCarriers.clear();
		// Same split rule as getEnabledAudioCodecs. The list is replaced, not merged.
		StringTokenizer tokens = new StringTokenizer(carrierList, (carrierList.contains(",") ? "," : " "));
		while (tokens.hasMoreTokens()) {
			mmsCarriers.add(tokens.nextToken().trim().toLowerCase());
		}
		Logger2.debug("User", "Supported MMS Carriers: " + mmsCarriers.toString());
	}

	public final String getGravatarUrl() {
		String email = this.email;
		// With no email the result is "" rather than null.
		if (email != null && email.length() > 0) {
			String address = this.email;
			// Only the part before the first ";" is used, so "a@x;b@y" hashes "a@x".
			if (address.contains(";")) {
				address = address.substring(0, address.indexOf(";"));
			}
			return StringFormatter.concat("https://www.gravatar.com/avatar/".concat(HashUtil.hash(address)), "?d=mp");
		}
		return "";
	}

	public final void startLogin(String password, String accessToken, String refreshToken, Activity activity, boolean isRefresh, boolean isSso) {
		// The request carries the method's arguments, not the session fields.
		LoginRequest request = new LoginRequest();
		request.session = this;
		request.activity = activity;
		request.accessToken = accessToken;
		request.refreshToken = refreshToken;
		request.isSso = isSso;
		request.isRefresh = isRefresh;
		request.password = password;
		LoginHelper.submitLogin(activity, request, new LoginStepErrorCallback(isRefresh, 3), new RequestCallback(8));
	}
}
