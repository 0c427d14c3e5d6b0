/*
 * Groups helpers for the conference feature: posting a create-conference request through the
 * shared Volley queue, preparing that queue ahead of time, span-aware text deletion for an input
 * connection, opening a conference page in a browser via a mobile-auth URL, and turning credential
 * DOM exception type strings into error objects. createConference and warmUpConnection share the
 * static VolleyUtility.requestQueue; whichever runs first with a usable context creates it, and
 * the other reuses it. Both build the same endpoint from UserSession, so the two path strings must
 * change together. The callback interfaces the class implements do nothing or only log, and a
 * single instance is kept in a public static field.
 */
package app.conference;

import adapters.CallbackAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import network.RequestCallback;


import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ErrorHandler;
import com.lanralin.snapmobileandroid.utilities.JsonRequest;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import credentials.CredentialError;
import credentials.CustomCredentialError;

import domerror.ConstraintFailure;
import domerror.DataFailure;
import domerror.DomFailure;
import domerror.EncodingFailure;
import domerror.InvalidStateFailure;
import domerror.NetworkFailure;
import domerror.NotAllowedFailure;
import domerror.NotReadableFailure;
import domerror.NotSupportedFailure;
import domerror.SecurityFailure;
import domerror.TimeoutFailure;
import domerror.UnspecifiedFailure;

import exceptions.DomExceptionFactory;

import handlers.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import network.RequestEventLog;

import com.bumptech.glide.load.Option.CacheKeyUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parsing.ClassParsingException;


import publickey.PublicKeyDomError;
import publickey.PublicKeyErrorTypes;

import app.session.UserSession;

import app.state.StateMapper;

import app.text.StringFormatter;

import support.SupportCallback;

import text.SpanConstants;
import text.StyledSpan;

/**
 * The class is registered as several kinds of callback, but the menu and cache-key methods are
 * empty and the response methods only log, so passing an instance anywhere adds no behaviour
 * beyond that logging.
 */
public class ConferenceHelper implements MenuPresenter.Callback, CacheKeyUpdater, ResponseCallback, StringCallback, ErrorCallback, SupportCallback {

    /**
     * Public and mutable, so code outside getInstance may also assign or clear it.
     */
    public static ConferenceHelper instance;

    /**
     * Sends POST-style JSON {"participants": [...]} to base URL +
     * v2/domains/portal/users/{userId}/video/conference. If context is null or the URL fails
     * VolleyUtility.isValidUrl, the method returns without queuing anything and the callback is
     * never called. For participants ["a","b"] the body is {"participants":["a","b"]} and the
     * extra params map holds "participants" -> the string ["a","b"].
     */
    public static void createConference(Context context, ArrayList participants, final RequestCallback callback) {
        Map<String, ArrayList<String>> params = new HashMap<>();
        params.put("participants", participants);
        String baseUrl = UserSession.instance.baseUrl;
        String apiEndPoint = "v2/domains/portal/users/" + UserSession.getUserId() + "/video/conference";
        String url = baseUrl + apiEndPoint;

        // The same RequestCallback is wrapped three times with different integers, so success,
        // error and the final notification each reach it through their own listener.
        CallbackAdapter successListener = new CallbackAdapter(callback, 3);
        CallbackAdapter errorListener = new CallbackAdapter(callback, 4);
        CallbackAdapter finalListener = new CallbackAdapter(callback, 5);

        // The same id goes to the response handler, the error handler and the request, which lets
        // each outcome be tied back to this call.
        int callId = StringFormatter.requestId(2);
        final ArrayList pendingRequests = VolleyUtility.pendingRequests;

        if (context != null && VolleyUtility.isValidUrl(url)) {
            // The queue is static and shared; it is built lazily on the first call that gets here
            // with a context and reused afterwards.
            if (VolleyUtility.requestQueue == null)
                VolleyUtility.requestQueue = Volley.newRequestQueue(context);
            Request stringRequest;
            // If no JWT is stored, the request falls back to api.ApiClient.accessToken when it is
            // built below.
            String jwt = SharedPreferencesUtility.getJwtKey(context);
            VolleyUtility.loadAccessToken(context);

            Map<String, String> extractedParams = new HashMap<>();

            // Each list value becomes its JSON array text, so the params map carries strings
            // rather than lists; with only the participants key the loop runs once.
            for (Map.Entry<String, ArrayList<String>> entry : params.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> listValue = entry.getValue();
                JSONArray jsonArray = new JSONArray(listValue);
                String jsonString = jsonArray.toString();
                extractedParams.put(key, jsonString);
            }

            // Prepare JSON payload
            JSONObject jsonBody = new JSONObject();
            // The same participant list is read back from params and placed in the body as a real
            // JSON array, unlike the string form above.
            try {
                ArrayList<String> participantList = (ArrayList<String>) params.get("participants");
                JSONArray participantsJsonArray = new JSONArray(participantList);
                jsonBody.put("participants", participantsJsonArray);
            } catch (JSONException e) {
                // On a JSON failure the method returns before any request is built, so the
                // caller's callback is never invoked.
                e.printStackTrace();
                return;
            }

            // Create the JsonRequest
            stringRequest = new JsonRequest( url, jsonBody,
                    new ResponseHandler(successListener,callId),
                    new ErrorHandler(errorListener,callId,context), (HashMap) extractedParams, jwt != null ? jwt : api.ApiClient.accessToken, context, finalListener, callId );

            // The retry policy must be set before the request is queued, because the queue may
            // start dispatching it at once.
            stringRequest.setRetryPolicy(VolleyUtility.createRetryPolicy());
            // Queuing is asynchronous; results arrive later through the handlers and adapters
            // built above, not through this method's return.
            VolleyUtility.requestQueue.add(stringRequest);
        }
    }

    // Prepares the request queue and access token for the conference endpoint; no request is sent
    public static void warmUpConnection(Context context) {

        // This URL must match the one built in createConference so the validity check below gives
        // the same answer for both.
        String baseUrl = UserSession.instance.baseUrl;
        String apiEndPoint = "v2/domains/portal/users/" + UserSession.getUserId() + "/video/conference";
        String url = baseUrl + apiEndPoint;
        Map<String, ArrayList<String>> params = new HashMap<>();

        StringFormatter.requestId(3);

        // Uses the same guard as createConference, so a null context or invalid URL leaves the
        // queue untouched.
        if (context != null && VolleyUtility.isValidUrl(url)) {

            // Creating the queue here means a later createConference call skips this step and
            // reuses the same queue.
            if (VolleyUtility.requestQueue == null)
                VolleyUtility.requestQueue = Volley.newRequestQueue(context);

            SharedPreferencesUtility.getJwtKey(context);
            VolleyUtility.loadAccessToken(context);

            if (RequestEventLog.enabled) {
                new RequestEventLog();
            }

            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    uri.getHost();
                }
            }
        }
    }

    /**
     * Returns the shared instance, building it on the first call; later calls return that same
     * object unless the public field was reassigned.
     */
    public static ConferenceHelper getInstance() {
        if (instance == null) {
            instance = new ConferenceHelper();
        }
        return instance;
    }
    /**
     * Empty, so this object adds nothing to a cache key digest when used as a CacheKeyUpdater.
     */
    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest)  {

    }

    /**
     * Nothing is done when a menu closes.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

    }

    /**
     * Returning false tells the menu presenter this callback does not take over showing the
     * submenu.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }


    // Deletes around a collapsed cursor, widening the range over every StyledSpan it touches.
    // Text is only deleted when such spans are found.
    public static boolean deleteSurroundingText(
            InputConnection inputConnection,
            Editable content,
            int beforeLength,
            int afterLength,
            boolean inCodePoints
    ) {
        // Stays false on every early exit and when no StyledSpan is found; only a real deletion
        // sets it true.
        boolean success = false;
        Object mentionSpan = SpanConstants.instanceLock;

        // Negative lengths or a missing editor or text are rejected up front, so the cursor walks
        // below never see them.
        if (content == null
                || inputConnection == null
                || beforeLength < 0
                || afterLength < 0) {
            return success;
        }

        // Selection returns -1 when the text has no selection at all, which the next check treats
        // as nothing to delete.
        int selStart = Selection.getSelectionStart(content);
        int selEnd = Selection.getSelectionEnd(content);

        if (selStart == -1 || selEnd == -1) {
            return success;
        }

        // Only a collapsed cursor is handled; a non-empty selection falls through and returns
        // false without deleting.
        if (selStart == selEnd) {
            if (inCodePoints) {
                int wantCharacters = Math.max(beforeLength, 0);
                int startCursor = selStart;
                int length = content.length();
                boolean lowSurrogate = false;

                // Walk back by code points; a broken surrogate pair gives -1.
                if (startCursor < 0 || length < startCursor || wantCharacters < 0) {
                    startCursor = -1;
                } else {
                    char c;

                    // Example: in "aXYb" where X,Y form one surrogate pair and the cursor is at 3,
                    // beforeLength 1 steps to 2 (Y, low, mark pending), then to 1 (X, high, pair
                    // done), so startCursor ends at 1 and the whole pair is covered.
                    while (wantCharacters != 0) {
                        // Running out of text before the count is met stops at 0, so asking for
                        // more characters than exist deletes to the start, unless a low surrogate
                        // is left unpaired.
                        if (--startCursor < 0) {
                            if (lowSurrogate) {
                                // A low surrogate without its high surrogate.
                                startCursor = -1;
                            } else {
                                // No preceding characters.
                                startCursor = 0;
                            }
                            break;
                        }

                        // Walking backwards, a low surrogate is met first, so it is only
                        // remembered here and the count drops when its high surrogate is found.
                        c = content.charAt(startCursor);
                        if (lowSurrogate) {
                            if (!Character.isHighSurrogate(c)) {
                                // Not a pair.
                                startCursor = -1;
                                break;
                            }
                            lowSurrogate = false;
                            wantCharacters--;
                        } else if (!Character.isSurrogate(c)) {
                            wantCharacters--;
                        } else if (Character.isHighSurrogate(c)) {
                            // Starting with a high surrogate.
                            startCursor = -1;
                            break;
                        } else {
                            lowSurrogate = true;
                        }
                    }
                }

                // The forward walk mirrors the backward one. Example: in "aXYb" with the cursor at
                // 1 and afterLength 1, X is high (endCursor 2), then Y is low (count 0, endCursor
                // 3).
                wantCharacters = Math.max(afterLength, 0);
                int endCursor = selEnd;
                length = content.length();
                boolean highSurrogate = false;

                // Walk forward by code points; a broken surrogate pair gives -1.
                if (endCursor < 0 || length < endCursor || wantCharacters < 0) {
                    endCursor = -1;
                } else {
                    char c;
                    while (wantCharacters != 0) {
                        // Reaching the end before the count is met clamps to the text length
                        // unless a high surrogate is still waiting for its pair.
                        if (endCursor >= length) {
                            if (highSurrogate) {
                                // A high surrogate without its low surrogate.
                                endCursor = -1;
                            } else {
                                // No trailing characters.
                                endCursor = length;
                            }
                            break;
                        }

                        c = content.charAt(endCursor);

                        if (highSurrogate) {
                            if (!Character.isLowSurrogate(c)) {
                                // Not a pair.
                                endCursor = -1;
                                break;
                            }
                            highSurrogate = false;
                            wantCharacters--;
                            endCursor++;
                        } else if (!Character.isSurrogate(c)) {
                            wantCharacters--;
                            endCursor++;
                        } else if (Character.isLowSurrogate(c)) {
                            // Starting with a low surrogate.
                            endCursor = -1;
                            break;
                        } else {
                            highSurrogate = true;
                            endCursor++;
                        }
                    }
                }

                // If either walk hit a broken surrogate pair, the method returns false and nothing
                // is deleted.
                if (startCursor != -1 && endCursor != -1) {
                    selStart = startCursor;
                    selEnd = endCursor;
                } else {
                    return success;
                }
            } else {
                // Counting in UTF-16 units, the range is clamped to the text. Example: cursor 2 in
                // a 5-character text with before 3 and after 10 gives 0..5. This branch can split
                // a surrogate pair.
                selStart = Math.max(selStart - beforeLength, 0);
                selEnd = Math.min(selEnd + afterLength, content.length());
            }

            // Get the spans inside the range and widen the range to cover them
            StyledSpan[] mentionSpans = content.getSpans(selStart,selEnd, StyledSpan.class);
            // With no StyledSpan in range the computed range is dropped and nothing is deleted,
            // even for plain text.
            if (mentionSpans != null && mentionSpans.length > 0){
                for (StyledSpan span : mentionSpans){
                    int spanStart = content.getSpanStart(span);
                    int spanEnd = content.getSpanEnd(span);

                    selStart = Math.min(spanStart, selStart);
                    selEnd = Math.max(spanEnd, selEnd);
                }
                //We better not go past the beginning or end of the text...
                int newStartPosition = Math.max(selStart, 0);
                int newEndPosition = Math.min(selEnd, content.length());

                // Use batch edit to avoid autocompletion glitches.
                inputConnection.beginBatchEdit();
                // The deletion is applied to content itself; the input connection only brackets it
                // in a batch.
                content.delete(newStartPosition, newEndPosition);
                inputConnection.endBatchEdit();
                success = true;
            }
        }
        return success;
    }
    public static void openConferenceInBrowser(Context context,
                                               int pageType,
                                               String meetingId,
                                               String connectDomain,
                                               String userPrimaryHostId,
                                               String loginTokenPublicKey) {
        int pageIndex = StateMapper.indexOf(pageType);
        String targetUrl = "";
        String redirectPath = "";

        // Indexes 0 and 2 both lead to the call page for meetingId, 1 to the schedule page and 3
        // to upcoming conferences; any other index leaves redirectPath empty, giving an empty
        // redirect_url value.
        switch (pageIndex) {
            case 0:
                redirectPath = StringFormatter.concat("/conf/call/", meetingId, "?skipJoin=false");
                break;
            case 1:
                redirectPath = "conf/conferences/schedule";
                break;
            case 2:
                redirectPath = StringFormatter.concat("/conf/call/", meetingId, "?skipJoin=false");
                break;
            case 3:
                redirectPath = "conf/conferences/create/upcoming";
                break;
        }

        // URL-encoding turns "/" into %2F, so conf/conferences/schedule is sent as
        // conf%2Fconferences%2Fschedule, and "?" and "=" in the call path become %3F and %3D.
        try {
            targetUrl = "https://" + connectDomain + "/mobile_auth?host_id=" + userPrimaryHostId +
                    "&login_token_public_key=" + loginTokenPublicKey +
                    "&redirect_url=" + URLEncoder.encode(redirectPath, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this is not reached in practice; if it were,
            // targetUrl would stay empty and an empty URI would be opened.
            e.printStackTrace();
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(targetUrl));

        // Check if there's an activity that can handle the URL
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        } else {
            // Otherwise start a new view intent for the URL
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
        }
    }

    // Maps a public key credential DOM exception type to its error; any other type gives a custom error
    public CredentialError toCredentialError(String pk, String jsonExchange) {
        // pk is compared against one fixed string per DOM exception type, in order, and the first
        // match returns. Types with their own failure class use it; the rest use DomFailure
        // carrying the type string. Example: a pk ending in TYPE_TIMEOUT_ERROR yields a
        // TimeoutFailure-based error.
        try {
            int code = PublicKeyErrorTypes.code;
            // One PublicKeyDomError is built up front and passed to every factory call, whichever
            // type matches.
            PublicKeyDomError domError = new PublicKeyDomError(new UnspecifiedFailure(), null);

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR")) {
                // The factory result is cast to CredentialError; the catch below handles only
                // ClassParsingException, so a failed cast is not turned into the fallback error.
                return (CredentialError) DomExceptionFactory.create(new DomFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new ConstraintFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_DATA_CLONE_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DataFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new EncodingFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_INVALID_CHARACTER_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new InvalidStateFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_NAMESPACE_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new NetworkFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new NotAllowedFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_NOT_FOUND_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new NotReadableFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new NotSupportedFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_OPERATION_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_OPT_OUT_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_READ_ONLY_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new SecurityFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_SYNTAX_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new TimeoutFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR"), jsonExchange, domError);
            }

            // The unknown-error type maps to UnspecifiedFailure, the same failure class used to
            // build domError above.
            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new UnspecifiedFailure(), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_VERSION_ERROR"), jsonExchange, domError);
            }

            if (Logger2.areEqual(pk, "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR")) {
                return (CredentialError) DomExceptionFactory.create(new DomFailure("androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR"), jsonExchange, domError);
            }

            // Throwing here routes every unmatched pk, including any unexpected prefix, to the
            // fallback in the catch block.
            throw new ClassParsingException();
        } catch (ClassParsingException e) {
            // The fallback receives jsonExchange first and pk second, the reverse of this method's
            // parameter order.
            return new CustomCredentialError(jsonExchange, pk);
        }
    }

    /**
     * Raw network responses are ignored.
     */
    @Override
    public void onResponse(NetworkResponse response, int id, Object sender) {

    }

    /**
     * Logs the same info message whatever id, response or sender is passed; nothing else happens.
     */
    @Override
    public void onResult(int id, Object response, String sender) {
        Logger2.info("NotificationReceiver", "Successfully marked conversation as read");
    }

    /**
     * Logs a fixed warning; the VolleyError and id are not inspected or passed on.
     */
    @Override
    public void onError(VolleyError error, int id, Object sender) {
        Logger2.warn("NotificationReceiver", "Failed marking conversation as read");
    }
}
