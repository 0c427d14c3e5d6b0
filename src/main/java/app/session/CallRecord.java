/*
 * Holds one call-history row and also loads pages of those rows from the server. loadHistory sends
 * a cdr2 read request for the window from startDate to endDate, starting at recordOffset, and
 * passes this object as every Volley callback. onResult parses the JSON array into CallRecord rows
 * and hands them to CallHistoryUpdater. It then moves the paging state on and either calls
 * loadHistory again or ends the fragment's refresh. The paging fields recordOffset, lastBatchSize,
 * retryCount, startDate and endDate are static, so every instance shares them; resetCallHistory
 * puts them back to the newest window.
 */
package app.session;

import android.content.Context;
import android.util.Log;

import app.calls.CallHistoryFragment;
import app.calls.VoicemailRunnable;
import dialogs.CallHistoryUpdater;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Implements all three Volley callback interfaces so loadHistory can pass the same object as the
 * string, error and response callback.
 */
public final class CallRecord implements
        StringCallback,
        ErrorCallback,
        ResponseCallback,
        Serializable {

    /**
     * Read as seconds: formatDuration takes % 60 and / 60 of it.
     */
    public int duration;
    /**
     * Either a "yyyy-MM-dd HH:mm:ss" GMT string built in onResult, or the server's time_start
     * value as given for rows that have orig_to_user.
     */
    public String timeStart;
    /**
     * 0 is incoming answered, 1 outgoing answered, 2 incoming missed or sent to voicemail, 3
     * outgoing unanswered; rows without orig_to_user keep the server's type with 0 and 1 swapped.
     */
    public int callType;
    public String number;
    public String name;

    /**
     * Copied into each record parsed in onResult, and it picks the date window and the is_asc
     * parameter; loadHistory sets it to false before it builds a request.
     */
    public boolean ascending = false;
    public String action;

    public String byDomain;
    public String bySubscriber;
    public String queueName;
    public String domain;
    public String origDomain;
    /**
     * Shared loader created lazily by getInstance.
     */
    public static CallRecord instance;
    public static int recordOffset; // keeps track of starting records
    public static int lastBatchSize; // last batch size
    /**
     * Incremented after each reload that onResult starts; the empty-read retry branch runs only
     * while it is below 1, and it is set back to 0 when reloading stops and by resetCallHistory.
     */
    public static int retryCount;
    /**
     * The paging window ends at class-load time and starts 5184000000 ms (60 days) earlier;
     * onResult moves both dates back by that span once a page has fewer than 20 rows.
     */
    public static Date endDate = new Date(System.currentTimeMillis());
    public static Date startDate = new Date(endDate.getTime() - 5184000000L);
    /**
     * Set by loadHistory to the time of the request.
     */
    public Date date;
    /**
     * needsContactLookup treats null as not yet resolved.
     */
    public Contact contact;
    /** Type a history row is drawn with when it has no record (incoming, answered). */
    public static final int DEFAULT_TYPE = 0;
    /**
     * Who the call was redirected to (CdrR by_sub, shown by its queue name when it has one); null
     * when the call was not redirected. Set by the constructor.
     */
    public String redirectTarget;

    public CallRecord(
            int duration,
            String timeStart,
            int callType,
            String number,
            String name,
            boolean ascending,
            String action,
            String byDomain,
            String bySubscriber,
            String queueName,
            String domain,
            String origDomain
    ) {
        this.duration = duration;
        this.timeStart = timeStart;
        this.callType = callType;
        this.number = number;
        this.name = name;
        this.ascending = ascending;
        this.action = action;
        this.byDomain = byDomain;
        this.bySubscriber = bySubscriber;
        this.queueName = queueName;
        this.domain = domain;
        this.origDomain = origDomain;
        // Example: action "forward" and bySubscriber "200" with queueName "Sales" give "Sales";
        // with queueName "null" they give "200"; with an empty action they give null.
        this.redirectTarget = isRedirected()
                ? (queueName != null && !queueName.equals("") && !queueName.equals("null") ? queueName : bySubscriber)
                : null;
    }

    /** True when the call record names a by_action and a by_sub (CdrR): the call went on to that party. */
    public boolean isRedirected() {
        // Both fields must be present and must not be the literal text "null", compared without
        // regard to case, because the server sends that text for missing values.
        return bySubscriber != null && !bySubscriber.equals("") && !bySubscriber.equalsIgnoreCase("null")
                && action != null && !action.equals("") && !action.equalsIgnoreCase("null");
    }

    /** The start time (server time, GMT "yyyy-MM-dd HH:mm:ss") as a local medium date and short time. */
    public String getFormattedDate() {
        // Gives an empty string for a missing start time, so views can show the result without
        // checking for null.
        if (timeStart == null || timeStart.equals("")) {
            return "";
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsed as GMT so that the formatted result is shifted into the device's time zone.
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            java.util.Date start = parser.parse(timeStart);
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(start);
        } catch (java.text.ParseException e) {
            // Text that does not match the pattern comes back unchanged rather than as an error.
            return timeStart;
        }
    }

    /**
     * On the first call this builds the loader with the no-argument constructor, so every instance
     * field starts as null, 0 or false.
     */
    public static CallRecord getInstance() {
        if (instance == null) {
            instance = new CallRecord();
        }
        return instance;
    }
    /** True while the row has no contact yet but has a number a contact may have (contacts enabled). */
    public boolean needsContactLookup(Context context) {
        // False once a contact is attached, for a missing or empty number, or when contacts are
        // switched off in UserSession.
        return contact == null && number != null && !number.isEmpty() && UserSession.isContactsEnabled(context);
    }

    // Method to reset the call history
    public static void resetCallHistory() {
        // Refreshes the visible list first; any exception is printed and swallowed, so the paging
        // state below is still reset.
        CallHistoryFragment callHistoryFragment =
                CallHistoryFragment.instance;

        if (callHistoryFragment != null) {
            try {
                if (callHistoryFragment.callList != null) {
                    callHistoryFragment.callList.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebuilds the window from the current time and clears the offset and counters, so the
        // next loadHistory asks for the newest 20 rows again.
        endDate = new Date(System.currentTimeMillis());
        startDate = new Date(endDate.getTime() - 5184000000L);
        recordOffset = 0;
        lastBatchSize = 0;
        retryCount = 0;
    }

    public void loadHistory() {
        CallHistoryFragment callHistoryFragment =
                CallHistoryFragment.instance;
        // Without an attached fragment and context, no request is sent and the paging state is
        // left untouched.
        if (callHistoryFragment != null && callHistoryFragment.getContext() != null) {
            ascending = false;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            TimeZone userTimezone = TimeZone.getTimeZone("UTC");
            sdf.setTimeZone(userTimezone);
            Date date = new Date(System.currentTimeMillis());
            // now minus the same 5184000000 ms span; it is used only by the ascending branch.
            Date end = new Date(date.getTime() - 5184000000L);
            this.date = date;
            Context context = callHistoryFragment.getContext();
            // Relies on UserSession.instance already being loaded.
            String url = UserSession.instance.baseUrl;
            HashMap<String,String> params = new HashMap<>();
            params.put("object", "cdr2");
            params.put("format","json");
            params.put("action","read");
            params.put("uid", UserSession.getUserAtDomain());
            // Page size of 20, which matches the "fewer than 20" end-of-window test in onResult.
            params.put("limit", Integer.toString(20));
            // start is left out for the first page of a window, when the offset is 0.
            if (recordOffset > 0) {
                params.put("start", Integer.toString(recordOffset));
            }
            String startDateStr;
            // Because ascending was just set to false, the window comes from the static startDate
            // and endDate.
            if (!ascending) startDateStr = sdf.format(startDate);
            else startDateStr = sdf.format(end);
            params.put("start_date", startDateStr);
            String endDateStr;
            if (!ascending) endDateStr = sdf.format(endDate);
            else endDateStr = sdf.format(date);
            params.put("end_date", endDateStr);
            params.put("raw", "yes");
            if (ascending) params.put("is_asc", "true");
            // Log the request params
            Log.d("CallHistory", "getVolleyHeadersDataRequest: getCallHistoryTask : " + "\nParams : " + new com.google.gson.Gson().toJson(params));
            // The reply arrives in onResult, and failures arrive in onError.
            VolleyUtility.sendRequest(context, url, params, this, this, this);
        }
    }

    /**
     * Order of choice: an empty, missing or "null" number gives ""; the number 5001 gives
     * voicemailName; then the contact's display name; then the record's name; and last the number
     * itself. Example: number "1234", name "null" and no contact give "1234".
     */
    public static String findContactName(String number, String nameFromRecord, Contact temp, String voicemailName, Context context) {
        Log.d("CallHistory", "findContactName:\nnumber : " + number + "\nnameFromRecord : " + nameFromRecord + "\ncontact : " + new com.google.gson.Gson().toJson(temp));

        if (number == null || number.equals("") || number.equals("null")) {
            return "";
        }
        if (number.equals("5001")) {
            return voicemailName;
        }
        // prioritize contact name
        if (temp != null && temp.getDisplayName(context) != null && !temp.getDisplayName(context).equals("")) {
            return temp.getDisplayName(context);
        }
        if (nameFromRecord == null || nameFromRecord.equals("") || nameFromRecord.equals("null")) {
            return number;
        }

        return nameFromRecord;
    }

    public static String extractNumber(String raw) {
        try {
            // Takes the user part of a SIP URI: "sip:1234@host" splits to "sip:1234", then to ""
            // and "1234". Input without "sip:" has no second part, so the index throws and the
            // catch returns raw unchanged.
            String user = raw.split("@")[0].split("sip:")[1];

            // URL-encoded user part
            if (user.contains("%")) {
                // Percent-encoded users are decoded as UTF-8 and returned as they are, so
                // "sip:%2B12@host" gives "+12", with the plus sign kept.
                return URLDecoder.decode(user, StandardCharsets.UTF_8.name());
            }
            // strip non-digits
            return user.replaceAll("\\D", "");
        } catch (Exception e) {
            // Any failure, including a null raw that throws inside the try, returns the input as
            // given.
            return raw;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CallRecord) {
            CallRecord mRecord = (CallRecord) o;
            return Objects.equals(timeStart, mRecord.timeStart)
                    && Integer.valueOf(duration).equals(mRecord.duration)
                    && Objects.equals(name, mRecord.name)
                    && Objects.equals(number, mRecord.number) &&
                    Integer.valueOf(callType).equals(mRecord.callType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so the two stay consistent.
        return Objects.hash(timeStart, duration, name, number, callType);
    }

    /**
     * Example: 3725 seconds gives height 5, temp 62, min 2 and hour 1, shown as "1:02:05"; 65
     * seconds gives "1:05", because minutes are padded only when there are hours.
     */
    public String formatDuration() {
        int height = duration % 60;
        int temp = duration / 60;
        int min = temp % 60;
        int hour = temp / 60;
        String sec = (height < 10) ? "0" + height : height + "";
        String mn = (min < 10 && hour > 0) ? "0" + min : min + "";

        return (hour > 0) ? hour + ":" + mn + ":" + sec : mn + ":" + sec;
    }

    public boolean isQueueCall() {
        // All three call-record fields must be present, and the action must contain "queue" after
        // lowercasing.
        return bySubscriber != null && !bySubscriber.equals("")
                && !bySubscriber.equalsIgnoreCase("null") &&
                byDomain != null && !byDomain.equals("")
                && !byDomain.equalsIgnoreCase("null") &&
                action != null && !action.equals("") &&
                action.toLowerCase().contains("queue");
    }

    public boolean isCurrentDomain(Context context) {
        // Loads the saved session first when none is in memory, since UserSession.getDomain reads
        // from it.
        if (UserSession.instance == null) {
            UserSession.instance = CallEventLogger.loadSession(context);
        }
        // The domain is taken from origDomain first, then byDomain, then domain.
        String testing = domain;
        if (origDomain != null) {
            testing = origDomain;
        } else if (byDomain != null) {
            testing = byDomain;
        }
        Logger2.log("CallHistory", "Current domain is " + UserSession.getDomain() + ", call history domain is " + testing + ", returning " + testing.equals(UserSession.getDomain()));
        return testing.equals(UserSession.getDomain());
    }

    /**
     * True while the window's start is no older than two years before now on the default calendar;
     * onResult uses it to keep paging back through empty windows.
     */
    public static boolean isWithinTwoYears() {
        long startMillis = startDate.getTime();
        Calendar twoYearsAgo = Calendar.getInstance(Locale.getDefault());
        twoYearsAgo.add(Calendar.YEAR, -2);
        long twoYearsAgoMillis = new Date(twoYearsAgo.getTimeInMillis()).getTime();
        return startMillis >= twoYearsAgoMillis;
    }

    @Override
    public void onResult(int result, Object object, String response) {
        if (response != null) {
            Logger2.log("CallHistory", "Volley Response CallHistory is not null, calling processCallHistory");
            CallHistoryFragment callHistoryFragment = CallHistoryFragment.instance;
            // Takes a snapshot of ascending, which is stored in each row and used in the retry
            // test.
            final boolean result2 = ascending;
            // Declared outside the try so the retry test can see how far the loop got; it stays 0
            // when the array is empty or parsing fails on the first element.
            int i = 0;
            // Becomes true only once the response has parsed as a JSON array.
            boolean parsed = false;
            try {
                JSONArray array = new JSONArray(response);
                parsed = true;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                Logger2.log("processCallHistory", "size of elements: " + array.length() + ", all elements: " + array);

                List<CallRecord> callRecords = new ArrayList<>();

                // Moves the offset forward by the whole array, skipped rows included. Example:
                // offset 20 and 20 rows give 40.
                recordOffset += array.length();
                lastBatchSize = array.length();

                for (i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String name = "";
                    String number = "";
                    String date = "";
                    String nameFromRecord = "";
                    int type = -1;

                    boolean hasOrigToUser = obj.has("orig_to_user");
                    if (hasOrigToUser) {
                        String name_to_user = obj.getString("orig_to_user");
                        // These rows are skipped but still counted in the offset.
                        if (name_to_user.equals("MoveMyCall")) {
                            // moved calls are not listed
                            continue;
                        } else if (obj.getString("orig_sub").contentEquals(UserSession.getUser())) {
                            // outgoing: 1 when answered, 3 when unanswered or sent to voicemail
                            if (!obj.getString("term_to_uri").contentEquals("VMail")
                                    && !obj.getString("time_answer").contentEquals("0")) {
                                type = 1;
                            } else {
                                type = 3;
                            }
                            number = obj.getString("orig_to_user");
                            name = number;
                        } else {
                            // incoming: 0 when answered, 2 when missed or sent to voicemail
                            boolean toVoicemail = obj.getString("term_to_uri").contentEquals("VMail");
                            if (!toVoicemail) {
                                // A time_answer of "", "0000-00-00 00:00:00" or "0" means the call
                                // was not answered.
                                if (!obj.getString("time_answer").contentEquals("")
                                        && !obj.getString("time_answer").contentEquals("0000-00-00 00:00:00")
                                        && !obj.getString("time_answer").contentEquals("0")) {
                                    type = 0;
                                } else {
                                    type = 2;
                                }
                            } else {
                                type = 2;
                            }
                            number = obj.getString("orig_from_uri");
                            name = obj.getString("orig_from_name");
                        }
                        nameFromRecord = obj.getString("name");
                        Log.d("CallHistory", "processCallHistory: nameFromRecord I : " + nameFromRecord + "\nobj : " + new com.google.gson.Gson().toJson(obj));
                    } else {
                        "null".equals(obj.getString("name"));

                        // A non-numeric type throws to the outer catch, which drops the whole
                        // page: rows built so far are never handed on.
                        int typeInt = Integer.parseInt(obj.getString("type"));

                        // swap the 0/1 direction codes
                        if (typeInt == 0) {
                            typeInt = 1;
                        } else if (typeInt == 1) {
                            typeInt = 0;
                        }

                        String date_time = obj.getString("time_start");
                        // Here time_start is epoch seconds, formatted as a GMT "yyyy-MM-dd
                        // HH:mm:ss" string that getFormattedDate can parse. Example: "0" gives
                        // "1970-01-01 00:00:00".
                        long date_long = Integer.parseInt(date_time) * 1000L;
                        Date date_date = new Date(date_long);
                        SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        TimeZone date_tz = TimeZone.getTimeZone("GMT");
                        date_sdf.setTimeZone(date_tz);
                        String date_ga = date_sdf.format(date_date);

                        nameFromRecord = obj.getString("name");
                        Log.d("CallHistory", "processCallHistory: II : \n" + new com.google.gson.Gson().toJson(SessionStore.state));
                        // Outgoing types 1 and 3 (after the swap) take the dialled URI; the others
                        // take the number field.
                        number = obj.getString(typeInt == 3 || typeInt == 1 ? "orig_to_uri" : "number");
                        type = typeInt;
                        date = date_ga;
                    }

                    JSONObject cdrrObj = null;
                    if (obj.has("CdrR"))
                        cdrrObj = obj.getJSONObject("CdrR");

                    String queueName = null;
                    String queueByAction = null;
                    String queueByDomain = null;
                    String queueBySubscriber = null;
                    String origDomain = null;
                    String queueId = null;
                    CallHistoryFragment callHistoryFragmentCopy = CallHistoryFragment.instance;
                    if (cdrrObj!=null){
                        try {
                            // Read in its own try, so a missing by_sub just leaves queueId null.
                            queueId = cdrrObj.getString("by_sub");
                        } catch (Exception ignored) {}
                    }
                    // The queue's display name comes from the fragment, and queueId may be null
                    // here.
                    queueName = callHistoryFragmentCopy.resolveContactName(queueId);
                    if (cdrrObj != null) {
                        // Unlike by_sub above, a missing key here throws and ends the whole page
                        // in the outer catch.
                        queueByAction = cdrrObj.getString("by_action");
                        queueByDomain = cdrrObj.getString("by_domain");
                        queueBySubscriber = cdrrObj.getString("by_sub");
                        origDomain = cdrrObj.getString("orig_domain");
                    }
                    Logger2.log("CallHistory", "Queue name is " + queueName + " for CdrR " +  cdrrObj);
                    if (!hasOrigToUser) {
                        // Uses the GMT string built from epoch seconds as the start time; the name
                        // is chosen by findContactName from the extracted number.
                        CallRecord cr = new CallRecord(
                                obj.getInt("duration"),
                                date,
                                type,
                                extractNumber(number),
                                findContactName(extractNumber(number),nameFromRecord, ContactLookup.findContact(extractNumber(number)), callHistoryFragment.getString(R.string.voicemail), callHistoryFragment.getContext()),
                                result2,
                                queueByAction,
                                queueByDomain,
                                queueBySubscriber,
                                queueName,
                                obj.getString("domain"),
                                origDomain
                        );
                        String temp  = findContactName(extractNumber(number),nameFromRecord, ContactLookup.findContact(extractNumber(number)), callHistoryFragment.getString(R.string.voicemail), callHistoryFragment.getContext());
                        Log.d("CallHistory", "processCallHistory: nameFromRecord II : " + nameFromRecord + "\nobj : "  + new com.google.gson.Gson().toJson(obj) + "\ncontact : "  + new com.google.gson.Gson().toJson(contact) + "\ntemp : "  + new com.google.gson.Gson().toJson(temp) + "\nfindContact : " + ContactLookup.findContact(extractNumber(this.number)) + "\nformatNumber : " + extractNumber(this.number) + "\nnumber : " + this.number
                        );

                        // Drops a row only when an equal row is already in this page; rows
                        // repeated across pages are kept.
                        if (!callRecords.contains(cr))
                        {
                            callRecords.add(cr);
                        }
                    } else {
                        // Keeps the server's time_start text as given.
                        CallRecord cr = new CallRecord(
                                obj.getInt("duration"),
                                obj.getString("time_start"),
                                type,
                                extractNumber(number),
                                findContactName(extractNumber(number),nameFromRecord, ContactLookup.findContact(extractNumber(number)), callHistoryFragment.getString(R.string.voicemail), callHistoryFragment.getContext()),
                                result2,
                                queueByAction,
                                queueByDomain,
                                queueBySubscriber,
                                queueName,
                                obj.getString("domain"),
                                origDomain
                        );
                        if (!callRecords.contains(cr))
                        {
                            callRecords.add(cr);
                        }
                    }
                }
                // A short page means this window is used up. Example: endDate T becomes T minus
                // the span, startDate becomes T minus twice the span, and the offset goes back to
                // 0.
                if (array.length() < 20) {
                    // there are no more results in range
                    endDate.setTime(endDate.getTime() - 5184000000L);
                    // Computed from the endDate that was just moved, so the two windows touch
                    // without a gap.
                    startDate.setTime(endDate.getTime() - 5184000000L);
                    recordOffset = 0; // reset record offset (so new end date will start at 0)
                }
                // With no view model, the page's rows are dropped even though the offset and
                // window have already moved.
                if (callHistoryFragment.viewModel != null)
                {
                    com.google.gson.internal.e_2 store = callHistoryFragment.viewModel.callHistoryStore;
                   // Passes the store, 23 and this page's rows to a CallHistoryUpdater run through
                   // LinphoneActivity.u0.
                   LinphoneActivity.u0.execute(new CallHistoryUpdater(store, 23, callRecords));
                    callRecords.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // retry once when nothing was read in descending mode, or keep going back while the range is within two years
            if (i == 0 && retryCount < 1 && !result2 || parsed && lastBatchSize == 0 && isWithinTwoYears()) {
                loadHistory();
                retryCount++;
            } else {
                // With no further load, the list is refreshed, both spinners are stopped and
                // voicemail work is posted to the list.
                if (callHistoryFragment != null) {
                    int val;
                    if (callHistoryFragment.callList != null) callHistoryFragment.callList.refresh();
                    if (callHistoryFragment.allAdapter != null) val = callHistoryFragment.allAdapter.getItemCount();
                    else val = 0;
                    // Nudges the list by -120 horizontally when the item count equals
                    // CallHistoryFragment.timesUpdated and the list is not empty.
                    if (CallHistoryFragment.timesUpdated == val && val != 0 && callHistoryFragment.callList != null) callHistoryFragment.callList.smoothScrollBy(-120, 0);
                    CallHistoryFragment.resetPending = false;
                    if (callHistoryFragment.callSwipeRefresh != null) callHistoryFragment.callSwipeRefresh.setRefreshing(false);
                    CallHistoryFragment.resetPending = false;
                    Logger2.logInfo("CallHistoryFragment", "Times updated: 0 currentSize: " + val);
                    if (callHistoryFragment.emptySwipeRefresh != null) callHistoryFragment.emptySwipeRefresh.setRefreshing(false);
                    if (val == 0) {
                        try {
                            // Any exception from this scroll is printed and swallowed.
                            callHistoryFragment.callList.smoothScrollBy(-120, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (callHistoryFragment.callList != null)
                        callHistoryFragment.callList.post(new VoicemailRunnable(callHistoryFragment, 3));
                }
                // Cleared so the next page load is allowed its own single retry.
                retryCount = 0;

            }
        }
    }

    @Override
    public void onResponse(NetworkResponse response, int url, Object object) {
        // Only logs the status code and headers; the body is handled in onResult.
        Logger2.log("Volley response code", response.statusCode + response.headers.toString());
    }

    @Override
    public void onError(VolleyError _error, int url, Object object) {
        // Errors without a network response are not logged at all.
        if (_error == null) return;
        if (_error.networkResponse == null) return;
        Map headers = _error.networkResponse.headers;
        if (headers != null) {
            Logger2.logError("Volley Error CallHistory", _error.getMessage() + " " + headers.toString());
        } else{
            // With no headers, the message is logged only when there is one.
            if (_error.getMessage() != null){
                Logger2.logError("Volley error callhistory",_error.getMessage());
            }
        }
    }

    /**
     * Used by getInstance; redirectTarget and every other field keep their defaults.
     */
    public CallRecord() {}
}
