/*
 * Runs one of several jobs chosen by taskType. payload holds the object the job acts on, and
 * enabled is the job's on/off switch. Types 0 and 1 send a mute or unmute update for a message
 * session, type 2 updates a meeting, type 3 runs an inactivity check and type 4 refreshes the call
 * screen. Any other type switches recording on or off for the user's calls, then posts a type 4
 * task that wraps itself to the CallActivity UI thread. payload is cast without checks, so its
 * class must match taskType.
 */
package app.chat;

import android.app.Activity;
import android.view.View;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.listeners.InactivityChecker;
import app.listeners.LinphoneManager;
import app.crashlytics.analytics.CrashlyticsFacade;
import app.session.UserSession;
import api.ApiClient;
import app.text.StringFormatter;
import network.RequestOptions;
import logging.Logger2;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;

public final class ChatBackgroundTask implements Runnable {
    public int taskType;
    /**
     * Class each type expects: 0 ChatAndSmsDetailsBubbleActivity, 1 ChatAndSMSDetailsFragment, 2
     * MeetingActivity, 3 InactivityChecker, 4 a ChatBackgroundTask whose own payload is a
     * CallActivity, and any other value a CallActivity.
     */
    public final Object payload;
    /**
     * For types 0 and 1, true sends muted=no and false sends muted=yes. For type 3 only false runs
     * the check. For type 4, true means the call read returned null. In the default branch, true
     * sends record_on.
     */
    public boolean enabled;

    public ChatBackgroundTask(int taskType, Object payload, boolean enabled) {
        this.taskType = taskType;
        this.payload = payload;
        this.enabled = enabled;
    }

    /**
     * Builds the same task as the one-argument constructor; taskType is 3 either way.
     */
    public ChatBackgroundTask(InactivityChecker inactivityChecker, int ignored) {
        this(inactivityChecker);
        taskType = 3;
    }

    /**
     * enabled keeps its default of false, so each run of this task performs the inactivity check
     * in type 3.
     */
    public ChatBackgroundTask(InactivityChecker payload) {
        taskType = 3;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Shared prefix of the mute-update commands in types 0 and 1; only the session id source
        // and the payload differ between them.
        String manualCommand1 = "object=messagesession&action=update&domain=";

        switch (taskType) {
            case 0:
                String command1;
                if (enabled) {
                    // Example: with enabled false, the command is the prefix followed by the
                    // domain, &user=<user>, &session_id=<sessionId> and &muted=yes.
                    command1 = StringFormatter.concat(new StringBuilder(manualCommand1)
                            .append(UserSession.getDomain())
                            .append("&user=")
                            .append(UserSession.getUser())
                            .append("&session_id="),
                            ChatAndSmsDetailsBubbleActivity.sessionId,
                            "&muted=no");
                } else {
                    command1 = StringFormatter.concat(new StringBuilder(manualCommand1)
                            .append(UserSession.getDomain())
                            .append("&user=")
                            .append(UserSession.getUser())
                            .append("&session_id="),
                            ChatAndSmsDetailsBubbleActivity.sessionId,
                            "&muted=yes");
                }

                try {
                    RequestOptions requestOptions = new RequestOptions(-1, 4);
                    String userAgent1 = VolleyUtility.buildUserAgent((ChatAndSmsDetailsBubbleActivity) payload);

                    // sendRequest hands back the response text directly, so this call blocks the
                    // thread running the task. A null response is not logged, and any exception is
                    // printed and swallowed, so a failed update does not leave run.
                    String response2 = ApiClient.sendRequest(
                            UserSession.instance.baseUrl,
                            command1,
                            requestOptions,
                            12000,
                            40000,
                            true,
                            userAgent1);

                    if (response2 != null) {
                        Logger2.log("Notification return value", response2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                String command2;
                if (enabled) {
                    command2 = StringFormatter.concat(new StringBuilder(manualCommand1)
                            .append(UserSession.getDomain())
                            .append("&user=")
                            .append(UserSession.getUser())
                            .append("&session_id="),
                            ChatAndSMSDetailsFragment.conversationId,
                            "&muted=no");
                } else {
                    command2 = StringFormatter.concat(new StringBuilder(manualCommand1)
                            .append(UserSession.getDomain())
                            .append("&user=")
                            .append(UserSession.getUser())
                            .append("&session_id="),
                            ChatAndSMSDetailsFragment.conversationId,
                            "&muted=yes");
                }

                try {
                    RequestOptions requestOptions2 = new RequestOptions(-1, 4);
                    // Same request as type 0, except the session id comes from the fragment's
                    // static conversationId and the user agent is built from the fragment's
                    // context.
                    String userAgent2 = VolleyUtility.buildUserAgent(((ChatAndSMSDetailsFragment) payload).getContext());

                    String response2 = ApiClient.sendRequest(
                            UserSession.instance.baseUrl,
                            command2,
                            requestOptions2,
                            12000,
                            40000,
                            true,
                            userAgent2);

                    if (response2 != null) {
                        Logger2.log("Notification return value", response2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                ((MeetingActivity) payload).updateState(enabled);
                break;

            case 3:
                // Locking on the checker's service means this check never overlaps other code
                // synchronized on the same service object.
                synchronized (((InactivityChecker) payload).service) {
                    // The check runs only when enabled is false. When it is true the check is
                    // skipped, but the reschedule below still runs.
                    if (!enabled) {
                        Logger2.log("InactivityChecker", "InactivityChecker Running, Not Canceled");

                        // Goes inactive only when no activities are counted as running and the
                        // checker is still active. Clearing active first stops a later run from
                        // repeating the deregistration.
                        if (((InactivityChecker) payload).runningActivities == 0 && ((InactivityChecker) payload).active) {
                            CrashlyticsFacade.getInstance().log("InactivityChecker No Running activities, mActive!");
                            Logger2.log("InactivityChecker", "No Running activities, mActive!");
                            ((InactivityChecker) payload).active = false;

                            LinphoneService service = ((InactivityChecker) payload).service;
                            LinphoneService.e();

                            // Registration is turned off only when a LinphoneManager instance
                            // exists, no calls are in progress and a default account is set, so a
                            // live call keeps its registration.
                            if (LinphoneManager.peekInstance() != null &&
                                    LinphoneManager.getInstance().core.getCalls().length == 0 &&
                                    LinphoneManager.getInstance().core.getDefaultAccount() != null) {

                                // The params are cloned, changed and written back with setParams;
                                // the account's current params object is never edited in place.
                                AccountParams accountParams = (Objects.requireNonNull(LinphoneManager
                                                .getInstance()
                                                .core.getDefaultAccount()))
                                        .getParams()
                                        .clone();

                                if (accountParams.isRegisterEnabled()) {
                                    accountParams.setRegisterEnabled(false);
                                    (Objects.requireNonNull(LinphoneManager
                                            .getInstance()
                                            .core.getDefaultAccount()))
                                            .setParams(accountParams);
                                }
                            }
                        }
                    }

                    // Runs whether or not the check fired, so the checker stays scheduled.
                    InactivityChecker.reschedule();
                    break;
                }
            case 4:
                // Here payload is the default-branch task, so that task's own payload is the
                // CallActivity.
                CallActivity callActivity = (CallActivity) ((ChatBackgroundTask) payload).payload;
                // dismiss is called on k1 only when k1 is set and the activity is not finishing.
                if (callActivity.k1 != null && !((Activity) callActivity).isFinishing()) {
                    ((CallActivity) ((ChatBackgroundTask) payload).payload).k1.dismiss();
                }

                // enabled false means the call read returned an array, possibly empty. The view's
                // visibility then follows CallActivity.v1: visible when it is true, invisible
                // otherwise.
                if (!enabled) {
                    if (!CallActivity.v1) {
                        ((CallActivity) ((ChatBackgroundTask) payload).payload).findViewById(2131363194).setVisibility(View.INVISIBLE);
                    } else {
                        ((CallActivity) ((ChatBackgroundTask) payload).payload).findViewById(2131363194).setVisibility(View.VISIBLE);
                    }
                } else {
                    // enabled true means the call read returned null, so j0 is called with a
                    // string resource and the view is not touched.
                    CallActivity callActivity2 = (CallActivity) ((ChatBackgroundTask) payload).payload;
                    callActivity2.j0(callActivity2.getString(2131952080));
                }
                break;
            default:
                String user = UserSession.getUser();
                String domain = UserSession.getDomain();

                // Address sent with the read request, built as sip:<user>m@<domain>.
                String uri = StringFormatter.concat("sip:", user, "m@", domain);

                String data = StringFormatter.builderOf("user=", user, "&domain=", domain, "&aor=").append(uri).toString();

                Activity activity = (CallActivity) payload;

                String obj = "call";
                String readResponse = "read";

                String userAgent = VolleyUtility.buildUserAgent(activity);

                // Reads the user's calls. Each object returned must carry orig_callid, or
                // getString throws a JSONException.
                JSONArray arrayResponse =
                        ApiClient.requestArray(obj, readResponse, data, userAgent, true);

                if (arrayResponse != null) {
                    try {
                        // Each listed call gets its own record_on or record_off request, keyed by
                        // uid=<user>@<domain>&callid=<orig_callid>. Example: two calls with
                        // enabled true send two record_on requests. A JSONException stops the rest
                        // of the loop.
                        for (int i = 0; i < arrayResponse.length(); ++i) {
                            String responseString;
                            JSONObject singleData = arrayResponse.getJSONObject(i);

                            if (enabled) {
                                responseString = "record_on";
                            } else {
                                responseString = "record_off";
                            }

                            String callId = singleData.getString("orig_callid");

                            String manualCommand2 = "uid=" + user + "@" + domain + "&callid=" + callId;

                            String userAgent2 = VolleyUtility.buildUserAgent((CallActivity) payload);
                            ApiClient.requestArray(obj, responseString, manualCommand2, userAgent2, true);

                            Logger2.log("CallActivity", responseString + " " + callId + " " + manualCommand2);

                            Logger2.log("CallActivity", singleData.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Wraps this task so that type 4 can reach the CallActivity through payload. A
                // null array gives enabled true; any array, even an empty one, gives false.
                activity.runOnUiThread(new ChatBackgroundTask(4, this, arrayResponse == null));
                break;
        }
    }
}
