/*
 * Fetches answering rules and dial-rule descriptions through VolleyUtility, turns the
 * answering-rule JSON array into ConfirmationOption objects, and publishes them through the rules
 * LiveData. loadAnsweringRules sends request type 4, which onResult passes to parseRules.
 * loadAnsweringRule sends request type 5 with an IndexedListener as the request object, and
 * onResult writes the resulting description into that listener's owner labels. For each rule,
 * parseRules resets a set of shared scratch fields (controlParameters, dayRanges, dateRanges,
 * holidayNextOn, recurrenceText, timeRangeText, endDateText and ruleType). It then fills them
 * either from legacy time_range_data or through addDayTimes, parseHolidays and parseSpecificDates,
 * in that order, and passes them to the ConfirmationOption constructor. The three helpers read
 * ruleType and the text fields that parseRules has just reset, so they depend on being called from
 * inside its loop.
 */
package app.belneno;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.session.ConfirmationOption;
import app.session.IndexedListener;
import app.session.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import rules.ActionListener;
import logging.Logger2;
import app.text.StringFormatter;

/**
 * Acts as the string, error and response callback for its own requests, so every Volley result for
 * these request types comes back to this object.
 */
public final class AnsweringRuleHelper implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Created lazily by getInstance; after the first call, the Application passed to later calls
     * is ignored.
     */
    public static AnsweringRuleHelper instance;

    /**
     * addDayTimes fills this with 28 keys, four time slots per weekday, each mapped to its day
     * index, 0 for Sunday through 6 for Saturday. Insertion order is kept, so forEach visits
     * Sunday's slots first.
     */
    public final LinkedHashMap dayTimes = new LinkedHashMap();
    /**
     * Parses "HH:mm" strings; time12Format then renders them for display, so "13:05" comes out as
     * "01:05 PM".
     */
    public final SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm");
    public final SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a");
    /**
     * Only used to check that date strings parse; its result is thrown away.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One slot per forwarding parameter, in the order sim, fnr, fna, fbu, for, foa; parseRules
     * resets each to "" before reading the next rule.
     */
    public final String[] controlParameters = new String[6];
    /**
     * Each element is a seven-slot array indexed by day number, holding newline-joined "hh:mm a to
     * hh:mm a" ranges, or null for a day with none.
     */
    public final ArrayList<String[]> dayRanges = new ArrayList<>();
    /**
     * Maps holiday_name to "Next on …" text, or to "" when the holiday has no next_on value; a
     * repeated name overwrites the earlier entry.
     */
    public final HashMap<String, String> holidayNextOn = new HashMap<>();
    /**
     * Display strings for date ranges, filled by the legacy path and by parseSpecificDates (which
     * adds HTML bold and line-break tags).
     */
    public final ArrayList<String> dateRanges = new ArrayList<>();
    public final Application application;
    /**
     * The recurrence text, time-range text and end date are written at most once per rule. Each
     * helper writes only while both buffers are empty and endDateText is null, so the first entry
     * that produces text wins.
     */
    public StringBuffer recurrenceText = new StringBuffer("");
    public StringBuffer timeRangeText = new StringBuffer("");
    public String endDateText = "";
    /**
     * Stays null when parseRules gets an empty array; inside the loop it starts at TYPE_NONE,
     * which is non-null, so the helpers' guards can pass.
     */
    public ActionListener ruleType = null;
    /**
     * Set with setValue, which LiveData requires to be called on the main thread.
     */
    public final MutableLiveData<ArrayList<ConfirmationOption>> rules = new MutableLiveData<>();

    /**
     * 4 to 20 take "th", which covers 11, 12 and 13; otherwise the last digit decides, so 1 gives
     * "1st", 22 gives "22nd" and 31 gives "31st".
     */
    public static String ordinalSuffix(int n) {
        if (n > 3 && n < 21) return n + "th";
        switch (n % 10) {
            case 1:  return n + "st";
            case 2:  return n + "nd";
            case 3:  return n + "rd";
            default: return n + "th";
        }
    }

    /**
     * Only the application is kept.
     */
    public AnsweringRuleHelper(Application application) {
        new SimpleDateFormat("MMMM dd, yyyy");
        new ArrayList<>();
        this.application = application;
    }

    public static AnsweringRuleHelper getInstance(Application application) {
        if (instance == null) {
            instance = new AnsweringRuleHelper(application);
        }
        return instance;
    }

    /**
     * Logs one entry per option: its index, its name, two type fields, and the sizes of entries,
     * extras and forwardingOptions. A null collection is logged as the word "null".
     */
    public static void printRuleInfo(ArrayList<ConfirmationOption> arrayList) {
        int i = 0;
        for (ConfirmationOption option : arrayList) {
            StringBuilder builder = new StringBuilder("printRuleInfo: Index: ");
            builder.append(i);
            builder.append(" Name: ");
            builder.append(option.name);
            builder.append(" Priority: ");
            builder.append(option.type);
            builder.append(" Order: ");
            builder.append(option.initialType);
            builder.append("\ntimeFrames::");

            // Declared as Object so the log shows either a count or the text "null".
            Object timeframes;
            ArrayList items = option.entries;
            if (items != null) {
                timeframes = Integer.valueOf(items.size());
            } else {
                timeframes = "null";
            }

            builder.append(timeframes);
            builder.append("\nholidays::");
            Object holidays;
            HashMap metadata = option.extras;
            if (metadata != null) {
                holidays = Integer.valueOf(metadata.size());
            } else {
                holidays = "null";
            }

            builder.append(holidays);
            builder.append("\nholidayTimeFrames::null");
            builder.append("\nspecificDates::");
            ArrayList entries = option.forwardingOptions;
            Object specificDates;
            if (entries != null) {
                specificDates = entries.size();
            } else {
                specificDates = "null";
            }

            builder.append(specificDates);
            Logger2.log("AnsweringRuleHelper", builder.toString());

            i++;
        }
    }

    /**
     * Asks for one dial rule by matchrule. The listener travels as the request's data object with
     * request type 5, and onResult casts it back. With no application context, nothing is sent and
     * the listener's label is never set.
     */
    public final void loadAnsweringRule(String keyDouble, IndexedListener listener) {
        Context context = this.application.getApplicationContext();
        if (context != null) {
            HashMap data = new HashMap();
            data.put("object", "dialrule");
            data.put("action", "read");
            data.put("format", "json");
            data.put("domain", UserSession.getDomain());
            data.put("user", UserSession.getUser());
            UserSession userSession = UserSession.instance;
            // The dialplan field is null when no session exists.
            data.put("dialplan", userSession != null ? userSession.dialPlan : null);
            data.put("matchrule", keyDouble);
            String baseUrl = UserSession.instance.baseUrl;
            VolleyUtility.sendRequestWithData(application.getApplicationContext(), baseUrl, data, this, this, this, 5, listener);
        }
    }

    /**
     * Requests the user's full rule list as request type 4; the reply is parsed by parseRules
     * through onResult.
     */
    public final void loadAnsweringRules() {
        StringBuilder builder = new StringBuilder("getAnsweringRulesVolley for user: ");
        builder.append(UserSession.getUser());
        builder.append(" in domain: ");
        builder.append(UserSession.getDomain());
        builder.append(" is context valid: ");
        builder.append(application.getApplicationContext() != null);
        Log.d("AnsweringRuleHelper", builder.toString());
        Context context = this.application.getApplicationContext();
        if (context != null) {
            HashMap data = new HashMap();
            data.put("object", "belneno");
            data.put("action", "read");
            data.put("domain", UserSession.getDomain());
            data.put("user", UserSession.getUser());
            data.put("format", "json");
            String baseUrl = UserSession.instance.baseUrl;
            VolleyUtility.sendRequestWithData(application.getApplicationContext(), baseUrl, data, this, this, this, 4, null);
        }
    }

    /**
     * Builds one ConfirmationOption per rule and always hands the list to rules, even when it is
     * empty or parsing stopped early. A JSONException or ParseException ends the loop, and the
     * rules parsed before it are still published. Unchecked exceptions from the helpers or from
     * bad indexes escape this method instead, and then nothing is published.
     */
    public final void parseRules(JSONArray jSONArray) {
        ArrayList<ConfirmationOption> confirmOptionList = new ArrayList<>();
        // Cleared first, so an empty array publishes an empty list and leaves ruleType null.
        ruleType = null;
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                // Shared scratch state is reset per rule. endDateText becomes null and the buffers
                // empty so the helpers' "not yet written" guards pass for the new rule.
                holidayNextOn.clear();
                dateRanges.clear();
                dayRanges.clear();
                recurrenceText = new StringBuffer("");
                endDateText = null;
                timeRangeText = new StringBuffer("");
                ruleType = ActionListener.TYPE_NONE;
                JSONArray timeRangeData = null;
                Object timeFrameData;
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String timeFrame = jSONObject.getString("time_frame");
                if (jSONObject.has("time_range_data")) {
                    timeRangeData = jSONObject.getJSONArray("time_range_data");
                }
                // Only a JSON object counts as new-format data; a missing key or any other value,
                // such as false, leaves timeFrameData null and takes the legacy time_range_data
                // path.
                if (!jSONObject.has("new_time_frame_data") || !(jSONObject.get("new_time_frame_data") instanceof JSONObject)) {
                    timeFrameData = null;
                } else {
                    timeFrameData = jSONObject.getJSONObject("new_time_frame_data");
                }
                controlParameters[0] = "";
                controlParameters[1] = "";
                controlParameters[2] = "";
                controlParameters[3] = "";
                controlParameters[4] = "";
                controlParameters[5] = "";
                if (jSONObject.has("sim_parameters")) {
                    controlParameters[0] = jSONObject.getString("sim_parameters");
                }
                if (jSONObject.has("fnr_parameters")) {
                    controlParameters[1] = jSONObject.getString("fnr_parameters");
                }
                if (jSONObject.has("fna_parameters")) {
                    controlParameters[2] = jSONObject.getString("fna_parameters");
                }
                if (jSONObject.has("fbu_parameters")) {
                    controlParameters[3] = jSONObject.getString("fbu_parameters");
                }
                if (jSONObject.has("for_parameters")) {
                    controlParameters[4] = jSONObject.getString("for_parameters");
                }
                if (jSONObject.has("foa_parameters")) {
                    controlParameters[5] = jSONObject.getString("foa_parameters");
                }
                // A missing key gives false; org.json's getBoolean also accepts the strings "true"
                // and "false".
                boolean active = jSONObject.has("active") && jSONObject.getBoolean("active");
                // True only when foa_control is exactly "e".
                boolean foaControl = jSONObject.has("foa_control") && jSONObject.getString("foa_control").contentEquals("e");

                // A null timeFrameData selects the legacy format.
                if (timeFrameData == null || ((timeFrameData instanceof Boolean) && !(Boolean) timeFrameData)) {
                    String parsingLog = "\n\nparsing timeframes start ************** Parsing timeRangeData ::" + timeFrame;
                    Logger2.log("AnsweringRuleHelper", parsingLog);
                    String timeRangeLog = "\n\nparsing timeframes start ************** Parsing timeRangeData data::" + timeRangeData;
                    Logger2.log("AnsweringRuleHelper", timeRangeLog);
                    // Without time_range_data, ruleType stays TYPE_NONE and dayRanges stays empty.
                    if (timeRangeData != null) {
                        JSONArray rangeArray = timeRangeData;
                        // A single all-null buffer is added before the loop and filled in place,
                        // so the legacy path always leaves exactly one array in dayRanges.
                        String[] dayRangeBuffer = new String[7];
                        for (int i2 = 0; i2 < 7; i2++) {
                            dayRangeBuffer[i2] = null;
                        }
                        dayRanges.add(dayRangeBuffer);
                        for (int i3 = 0; i3 < rangeArray.length(); i3++) {
                            JSONObject rangeObject = rangeArray.getJSONObject(i3);
                            // A numeric days value indexes the buffer directly. Two entries for
                            // day "1", 09:00–12:00 and 13:00–17:00, give slot 1 the value "09:00
                            // AM to 12:00 PM\n01:00 PM to 05:00 PM". An index outside 0–6 throws
                            // ArrayIndexOutOfBoundsException.
                            if (!rangeObject.getString("days").contentEquals("*")) {
                                String timeFromLabel = rangeObject.getString("tod_from");
                                String timeFrameAString = rangeObject.getString("tod_to");
                                Date timeFrameA = time24Format.parse(timeFromLabel);
                                Date timeToA = time24Format.parse(timeFrameAString);
                                String dayRangeString = dayRangeBuffer[rangeObject.getInt("days")];
                                if (dayRangeString == null) {
                                    dayRangeBuffer[rangeObject.getInt("days")] = time12Format.format(timeFrameA) + " to " + time12Format.format(timeToA);
                                } else {
                                    int index = rangeObject.getInt("days");
                                    dayRangeBuffer[index] = dayRangeBuffer[index] + "\n" + time12Format.format(timeFrameA) + " to " + time12Format.format(timeToA);
                                }
                                dayRanges.set(0, dayRangeBuffer);
                            } else if (rangeObject.getString("days").contentEquals("*") && !rangeObject.getString("date_from").contentEquals("now")) {
                                String dateFrom = rangeObject.getString("date_from");
                                String dateTo = rangeObject.getString("date_to");
                                // Validates both dates; a malformed one throws ParseException
                                dateFormat.parse(String.format(dateFrom));
                                dateFormat.parse(String.format(dateTo));
                                ArrayList<String> ranges = dateRanges;
                                StringBuilder rangeBuilder = new StringBuilder();
                                rangeBuilder.append(Logger2.formatDate(dateFrom));
                                rangeBuilder.append(" to ");
                                rangeBuilder.append(Logger2.formatDate(dateTo));
                                ranges.add(rangeBuilder.toString());
                            }
                        }
                        // Classifies the rule by what was found: weekday slots only gives
                        // TYPE_DOW, date ranges only gives TYPE_SD, both give TYPE_SD_DOW, and
                        // neither gives TYPE_ALWAYS.
                        boolean hasDays = java.util.Arrays.stream(dayRangeBuffer).anyMatch(java.util.Objects::nonNull);
                        if (hasDays && dateRanges.isEmpty()) {
                            ruleType = ActionListener.TYPE_DOW;
                        } else if (!hasDays && !dateRanges.isEmpty()) {
                            ruleType = ActionListener.TYPE_SD;
                        } else if (hasDays && !dateRanges.isEmpty()) {
                            ruleType = ActionListener.TYPE_SD_DOW;
                        } else {
                            ruleType = ActionListener.TYPE_ALWAYS;
                        }
                    }
                } else if (timeFrameData instanceof JSONObject) {
                    // Any type string other than the four listed falls back to TYPE_ALWAYS; a
                    // missing type throws JSONException and ends parsing.
                    String recurrenceType = ((JSONObject) timeFrameData).getString("type");
                    switch (recurrenceType) {
                        case "sdate":
                            ruleType = ActionListener.TYPE_SD;
                            break;
                        case "dow":
                            ruleType = ActionListener.TYPE_DOW;
                            break;
                        case "holiday":
                            ruleType = ActionListener.TYPE_HOLIDAYS;
                            break;
                        case "custom":
                            ruleType = ActionListener.TYPE_CUSTOM;
                            break;
                        default:
                            ruleType = ActionListener.TYPE_ALWAYS;
                            break;
                    }
                    // The order matters. Day-of-week entries get first chance to write the
                    // recurrence text, which then keeps the holiday and specific-date entries from
                    // writing theirs.
                    if (((JSONObject) timeFrameData).has("dow")) {
                        addDayTimes(timeFrameData);
                    }
                    if (((JSONObject) timeFrameData).has("holidays")) {
                        parseHolidays(timeFrameData);
                    }
                    if (((JSONObject) timeFrameData).has("specific_dates")) {
                        parseSpecificDates(timeFrameData);
                    }
                }

                // A time frame of "*" is replaced with the localized returning_today string when a
                // context is available.
                String confirmationOptionName = timeFrame;
                if (confirmationOptionName.contentEquals("*") && application.getApplicationContext() != null) {
                    confirmationOptionName = application.getApplicationContext().getString(R.string.returning_today);
                }
                // dayRanges is copied into a fresh list here.
                ArrayList<String[]> list = new ArrayList<>(dayRanges);
                Application context = application;
                // priority and enable are required; if either is missing, getInt or getString
                // throws, this rule is not added and the loop ends. The rule is flagged from
                // enable only when the value is exactly "no", and each *_control flag only when
                // its value is exactly "e".
                confirmOptionList.add(new ConfirmationOption(
                        confirmationOptionName,
                        jSONObject.getInt("priority"),
                        jSONObject.getString("enable").contentEquals("no"),
                        active,
                        (jSONObject.has("sim_control") && jSONObject.getString("sim_control").contentEquals("e")),
                        (jSONObject.has("fnr_control") && jSONObject.getString("fnr_control").contentEquals("e")),
                        (jSONObject.has("fna_control") && jSONObject.getString("fna_control").contentEquals("e")),
                        (jSONObject.has("fbu_control") && jSONObject.getString("fbu_control").contentEquals("e")),
                        (jSONObject.has("for_control") && jSONObject.getString("for_control").contentEquals("e")),
                        (jSONObject.has("scr_control") && jSONObject.getString("scr_control").contentEquals("e")),
                        (jSONObject.has("dnd_control") && jSONObject.getString("dnd_control").contentEquals("e")),
                        controlParameters,
                        list,
                        holidayNextOn,
                        dateRanges,
                        foaControl,
                        ruleType,
                        context,
                        recurrenceText != null ? recurrenceText.toString() : null,
                        endDateText,
                        timeRangeText != null ? timeRangeText.toString() : null
                ));
            }
        } catch (JSONException | ParseException exc) {
            // Only JSON and date-parse errors land here; the rules already added are still
            // published below.
            exc.printStackTrace();
        }
        Log.d("AnsweringRuleHelper", "processGetAnsweringRules: Finished");
        printRuleInfo(confirmOptionList);
        this.rules.setValue(confirmOptionList);
    }

    /**
     * Errors with no HTTP response are dropped without logging. Otherwise the message is logged,
     * with the headers appended when they exist.
     */
    public final void onError(VolleyError response, int requestType, Object object) {
        if (response == null || response.networkResponse == null)
            return;

        Map<String, String> headers = response.networkResponse.headers;

        boolean hasResponse = headers != null;
        if (hasResponse) {
            String msgDebug = StringFormatter.concat("Volley Error AnsweringRuleFragment, requestType: ", requestType);
            String body = response.getMessage() + " " + headers;
            Logger2.logError(msgDebug, body);
        } else if (response.getMessage() != null) {
            String msgDebug = StringFormatter.concat("Volley error AnsweringRuleFragment, requestType: ", requestType);
            String body = response.getMessage();
            Logger2.logError(msgDebug, body);
        }
    }

    @Override
    public final void onResult(int requestType, Object data, String response) {
        Logger2.log("Process volley response AnsweringRule: Request type: ", requestType, "AnsweringRuleHelper");

        switch (requestType) {
            case 4: {// answering rules
                try {
                    // This also catches unchecked exceptions that escape parseRules, such as those
                    // that addDayTimes wraps. In that case nothing is published.
                    JSONArray jSONArray = new JSONArray(response);
                    parseRules(jSONArray);
                } catch (Exception exc) {
                    Log.d("AnsweringRuleHelper", "Error processing answering rules");
                    exc.printStackTrace();
                }
                break;
            }
            case 5: {// dial rule
                try {
                    String planDescription = "";
                    JSONArray jSONArray = new JSONArray(response);
                    // The data object must be the IndexedListener that loadAnsweringRule passed
                    // along.
                    IndexedListener listener = (IndexedListener) data;
                    try {
                        // The last entry's description wins, without its first 16 characters
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject planObject = jSONArray.getJSONObject(i);
                            String description = planObject.getString("plan_description");
                            // A 20-character description leaves its last 4 characters. A
                            // description shorter than 16 characters throws
                            // StringIndexOutOfBoundsException; the outer catch handles it, and the
                            // label is left unchanged.
                            planDescription = description.substring(16);
                        }
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                    // An empty array writes "". If a JSONException stops the loop partway, the
                    // last description read before it is still written.
                    listener.owner.labels[listener.index] = planDescription;
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Writes the same 28 keys on every call, so the map never grows. Each dow entry gets its own
     * seven-slot buffer appended to dayRanges, giving one array per entry in the new format.
     */
    public final void addDayTimes(Object entry) {
        dayTimes.put("sunday_time1", 0);
        dayTimes.put("sunday_time2", 0);
        dayTimes.put("sunday_time3", 0);
        dayTimes.put("sunday_time4", 0);
        dayTimes.put("monday_time1", 1);
        dayTimes.put("monday_time2", 1);
        dayTimes.put("monday_time3", 1);
        dayTimes.put("monday_time4", 1);
        dayTimes.put("tuesday_time1", 2);
        dayTimes.put("tuesday_time2", 2);
        dayTimes.put("tuesday_time3", 2);
        dayTimes.put("tuesday_time4", 2);
        dayTimes.put("wednesday_time1", 3);
        dayTimes.put("wednesday_time2", 3);
        dayTimes.put("wednesday_time3", 3);
        dayTimes.put("wednesday_time4", 3);
        dayTimes.put("thursday_time1", 4);
        dayTimes.put("thursday_time2", 4);
        dayTimes.put("thursday_time3", 4);
        dayTimes.put("thursday_time4", 4);
        dayTimes.put("friday_time1", 5);
        dayTimes.put("friday_time2", 5);
        dayTimes.put("friday_time3", 5);
        dayTimes.put("friday_time4", 5);
        dayTimes.put("saturday_time1", 6);
        dayTimes.put("saturday_time2", 6);
        dayTimes.put("saturday_time3", 6);
        dayTimes.put("saturday_time4", 6);

        JSONArray dowArray;

        try {
            dowArray = ((JSONObject)entry).getJSONArray("dow");
        }

        catch (JSONException jsonException) {
            // Wrapped as unchecked, so it escapes parseRules' catch and nothing is published for
            // the whole response.
            throw new RuntimeException(jsonException);
        }

        for (int i = 0; i < dowArray.length(); i++) {
            String[] dayRangeBuffer = new String[7];

            for (int i2 = 0; i2 < 7; i2++) {
                dayRangeBuffer[i2] = null;
            }

            JSONObject dowObject;

            try {
                dowObject = dowArray.getJSONObject(i);
                ScheduleFormatter comparator = new ScheduleFormatter(this, dowObject, dayRangeBuffer);
                dayTimes.forEach(comparator);
                ActionListener ruleType = this.ruleType;
                // Only runs when the rule is not TYPE_CUSTOM and no recurrence text, time range or
                // end date has been written yet for this rule.
                if (ruleType != null && ruleType != ActionListener.TYPE_CUSTOM && recurrenceText.toString().contentEquals("") && endDateText == null && timeRangeText.toString().contentEquals("")) {
                    String recurrence = "";
                    if (dowObject.has("recurrence")) {
                        recurrence = dowObject.getString("recurrence");
                    }

                    String recurrence_custom_interval = "";
                    if (dowObject.has("recurrence_custom_interval")) {
                        recurrence_custom_interval = dowObject.getString("recurrence_custom_interval");
                    }

                    String recurrence_custom_count = "";
                    if (dowObject.has("recurrence_custom_count")) {
                        recurrence_custom_count = dowObject.getString("recurrence_custom_count");
                    }

                    String recurrence_custom_m_y_option = "";
                    if (dowObject.has("recurrence_custom_m_y_option")) {
                        recurrence_custom_m_y_option = dowObject.getString("recurrence_custom_m_y_option");
                    }

                    String recurrence_end_option = "";
                    if (dowObject.has("recurrence_end_option")) {
                        recurrence_end_option = dowObject.getString("recurrence_end_option");
                    }

                    String recurrence_end_date = "";
                    if (dowObject.has("recurrence_end_date")) {
                        recurrence_end_date = dowObject.getString("recurrence_end_date");
                    }

                    String recurrence_start_date = "";
                    if (dowObject.has("recurrence_start_date")) {
                        recurrence_start_date = dowObject.getString("recurrence_start_date");
                    }

                    // Starts at the current time; the later set(year, month, day) calls change
                    // only the date fields and keep the time of day.
                    Calendar calendar = Calendar.getInstance();
                    switch (recurrence) {
                        case "custom": {
                            // Every "s" in the interval becomes "(s)", so count "2" with interval
                            // "weeks" gives "Every 2 week(s)".
                            this.recurrenceText.append("Every ").append(recurrence_custom_count).append(" ").append(recurrence_custom_interval.replace("s", "(s)"));
                            if (recurrence_end_option.contentEquals("never")) {
                                this.endDateText = null;
                            }

                            if (recurrence_end_option.contentEquals("onADate")) {
                                // The date is expected as yyyyMMdd. The first four digits are the
                                // year, the middle two the month minus one because Calendar months
                                // start at zero, and the rest the day. A shorter string throws an
                                // unchecked exception.
                                calendar.set(Integer.parseInt(recurrence_end_date.substring(0, 4)), Integer.parseInt(recurrence_end_date.substring(4, 6)) - 1, Integer.parseInt(recurrence_end_date.substring(6)));
                                this.endDateText = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault()).format(calendar.getTime());
                            }

                            if (!recurrence_custom_m_y_option.isEmpty()) {
                                this.recurrenceText.append(" on the ");
                            }

                            // recurrence_start_date is parsed the same way for every custom rule,
                            // so it must be present even when no month or year option is set.
                            calendar.set(Integer.parseInt(recurrence_start_date.substring(0, 4)), Integer.parseInt(recurrence_start_date.substring(4, 6)) - 1, Integer.parseInt(recurrence_start_date.substring(6)));
                            if (recurrence_custom_m_y_option.contentEquals("monthly-same-day")) {
                                // Field 5 is Calendar.DAY_OF_MONTH, so a start on the 14th gives
                                // "Every 1 month(s) on the 14th day".
                                this.recurrenceText.append(ordinalSuffix(calendar.get(5))).append(" day");
                            } else {
                                if (recurrence_custom_m_y_option.contentEquals("monthly-ordinal-weekday")) {
                                    // Field 8 is Calendar.DAY_OF_WEEK_IN_MONTH. Occurrences 1 to 4
                                    // get their ordinal, and a fifth occurrence, such as the 30th
                                    // of a month, becomes "last".
                                    StringBuffer g10 = this.recurrenceText.append(calendar.get(8) == 1 ? "1st" : calendar.get(8) == 2 ? "2nd" : calendar.get(8) == 3 ? "3rd" : calendar.get(8) == 4 ? "4th" : "last").append(" ");
                                    String remapString;
                                    // Field 7 is Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for
                                    // Saturday; taking it modulo 10 leaves those values as they
                                    // are.
                                    switch (calendar.get(7) % 10) {
                                        case 1:  remapString = "Sunday"; break;
                                        case 2:  remapString = "Monday"; break;
                                        case 3:  remapString = "Tuesday"; break;
                                        case 4:  remapString = "Wednesday"; break;
                                        case 5:  remapString = "Thursday"; break;
                                        case 6:  remapString = "Friday"; break;
                                        case 7:  remapString = "Saturday"; break;
                                        default: remapString = ""; break;
                                    }

                                    g10.append(remapString);
                                } else if (recurrence_custom_m_y_option.contentEquals("monthly-first-last-weekday")) {
                                    // This option always writes "last" followed by the start
                                    // date's weekday.
                                    StringBuffer g11 = this.recurrenceText.append("last ");
                                    String remapString;
                                    switch (calendar.get(7) % 10) {
                                        case 1:  remapString = "Sunday"; break;
                                        case 2:  remapString = "Monday"; break;
                                        case 3:  remapString = "Tuesday"; break;
                                        case 4:  remapString = "Wednesday"; break;
                                        case 5:  remapString = "Thursday"; break;
                                        case 6:  remapString = "Friday"; break;
                                        case 7:  remapString = "Saturday"; break;
                                        default: remapString = ""; break;
                                    }

                                    g11.append(remapString);
                                }
                            }
                            break;
                        }
                        // Any recurrence value other than custom and weekly writes nothing, so a
                        // later entry can still set the text.
                        case "weekly": {
                            this.recurrenceText.append("Every week");
                            this.endDateText = null;
                            break;
                        }
                    }
                }
            }
            catch (JSONException jsonException) {
                throw new RuntimeException(jsonException);
            }

            // The buffer is appended after it has been processed, even when no time slots matched.
            dayRanges.add(dayRangeBuffer);
        }
    }

    /**
     * Parses the new-format holidays list, filling holidayNextOn and, for the first holiday that
     * passes the guard, the time-range, recurrence and end-date texts.
     */
    public final void parseHolidays(Object object) {
        try {
            JSONArray jSONArray = ((JSONObject) object).getJSONArray("holidays");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = (JSONObject) jSONArray.get(i);
                if (jSONObject.has("next_on") && jSONObject.getJSONArray("next_on").length() > 0) {
                    Calendar newdate = Calendar.getInstance();
                    // The first next_on value is taken as seconds since the epoch and multiplied
                    // by 1000 for milliseconds. The pattern gives a short weekday and then a
                    // day/month/two-digit-year date.
                    newdate.setTimeInMillis(Long.parseLong(jSONObject.getJSONArray("next_on").getString(0)) * 1000L);
                    String str = "E, dd/MM/yy";
                    this.holidayNextOn.put(jSONObject.getString("holiday_name"), "Next on " + new SimpleDateFormat(str).format(newdate.getTime()));
                } else {
                    this.holidayNextOn.put(jSONObject.getString("holiday_name"), "");
                }

                // A holiday that passes this guard always appends text, "Every Year" or "Never",
                // so after it no later holiday in the same rule adds a time range or recurrence.
                ActionListener ruleType = this.ruleType;
                if (ruleType != null) {
                    if (ruleType != ActionListener.TYPE_CUSTOM && recurrenceText.toString(). contentEquals("") && endDateText == null && timeRangeText.toString().contentEquals("")) {
                        // time1 must exist, or getString throws JSONException, which ends the
                        // holiday loop. time2 is read only when time1 is non-empty.
                        if (jSONObject.getString("time1") != null && !jSONObject.getString("time1").isEmpty() && !jSONObject.getString("time2").isEmpty()) {
                            String one = jSONObject.getString("time1");
                            String two = jSONObject.getString("time2");
                            // Times arrive as four digits, HHmm, so "0930" becomes "09:30" and
                            // displays as "09:30 AM".
                            one = one.substring(0, 2) + ":" + one.substring(2);
                            two = two.substring(0, 2) + ":" + two.substring(2);
                            Date dateOne = this.time24Format.parse(one);
                            Date dateTwo = this.time24Format.parse(two);
                            this.timeRangeText.append(this.time12Format.format(dateOne)).append(" to ").append(this.time12Format.format(dateTwo));
                        }

                        // The second range goes on a new line. A range with an empty end time is
                        // left out.
                        if (jSONObject.getString("time3")  != null && !jSONObject.getString("time3").isEmpty() && !jSONObject.getString("time4").isEmpty()) {
                            String one = jSONObject.getString("time3");
                            String two = jSONObject.getString("time4");
                            one = one.substring(0, 2) + ":" + one.substring(2);
                            two = two.substring(0, 2) + ":" + two.substring(2);
                            Date dateOne = this.time24Format.parse(one);
                            Date dateTwo = this.time24Format.parse(two);
                            this.timeRangeText.append("\n").append(this.time12Format.format(dateOne)).append(" to ").append(this.time12Format.format(dateTwo));
                        }

                        String recurrence = "";
                        if (jSONObject.has("recurrence")) {
                            recurrence = jSONObject.getString("recurrence");
                        }

                        String recurrence_end_option = "";
                        if (jSONObject.has("recurrence_end_option")) {
                            recurrence_end_option = jSONObject.getString("recurrence_end_option");
                        }

                        String recurrence_end_date = "";
                        if (jSONObject.has("recurrence_end_date")) {
                            recurrence_end_date = jSONObject.getString("recurrence_end_date");
                        }

                        // Only "yearlyOnHoliday" repeats. Here the end option must be "onDate",
                        // whereas the custom day-of-week branch checks "onADate".
                        if (recurrence.contentEquals("yearlyOnHoliday")) {
                            this.recurrenceText.append("Every Year");
                            if (recurrence_end_option.contentEquals("onDate")) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Integer.parseInt(recurrence_end_date.substring(0, 4)), Integer.parseInt(recurrence_end_date.substring(4, 6)) - 1, Integer.parseInt(recurrence_end_date.substring(6)));
                                String str = "MMM dd,yyyy";
                                this.endDateText = new SimpleDateFormat(str, Locale.getDefault()).format(calendar.getTime());
                            } else {
                                this.endDateText = null;
                            }
                        } else {
                            this.recurrenceText.append("Never");
                        }
                    }
                }
            }
        }

        catch (JSONException jsonException) {
            // A failure ends the loop; holidays and texts already recorded stay for this rule.
            jsonException.printStackTrace();
        }

        catch (ParseException parseException) {
            parseException.printStackTrace();
        }
    }

    @Override
    public final void onResponse(NetworkResponse response, int requestType, Object object) {
        // Logs the status code and headers of each response.
        int code = response.statusCode;
        String headers = response.headers.toString();
        String value = StringFormatter.concat("Volley response AnsweringRule, requestType: ", requestType);
        String value2 = code + headers;
        Logger2.log(value, value2);
    }

    /**
     * Each specific_dates entry adds one HTML-formatted range to dateRanges. The first entry that
     * passes the guard may also set the recurrence and end-date texts.
     */
    public final void parseSpecificDates(Object object) {
        try {
            JSONArray jSONArray = ((JSONObject)object).getJSONArray("specific_dates");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = (JSONObject) jSONArray.get(i);
                String startDate = "";
                if (jSONObject.has("start_date")) {
                    startDate = jSONObject.getString("start_date");
                }

                String endDate = "";
                if (jSONObject.has("end_date")) {
                    endDate = jSONObject.getString("end_date");
                }

                String startTime = "";
                if (jSONObject.has("start_time")) {
                    startTime = jSONObject.getString("start_time");
                }

                String endTime = "";
                if (jSONObject.has("end_time")) {
                    endTime = jSONObject.getString("end_time");
                }

                // start_time and end_time must each be at least two characters; a missing one
                // becomes "" and substring throws an unchecked exception, which escapes
                // parseRules.
                startTime = startTime.substring(0, 2) + ":" + startTime.substring(2);
                endTime = endTime.substring(0, 2) + ":" + endTime.substring(2);
                Date startTimeDate = this.time24Format.parse(startTime);
                Date endTimeDate = this.time24Format.parse(endTime);
                // Eight-character dates are rewritten from yyyyMMdd to yyyy-MM-dd so dateFormat
                // can check them; other lengths are checked as they are.
                if (startDate != null && startDate.length() == 8) {
                    startDate = startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6);
                }

                if (endDate != null && endDate.length() == 8) {
                    endDate = endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6);
                }

                // Validates both dates; a malformed one throws ParseException
                this.dateFormat.parse(String.format(startDate));
                // The start date has already been checked just above; this parses the end date the
                // same way, and either failure ends the loop.
                this.dateFormat.parse(String.format(endDate));
                ArrayList<String> dateRanges = this.dateRanges;
                StringBuilder builder = new StringBuilder();
                // The result reads "<b>start</b> 09:00 AM to <br><b>end</b> 05:00 PM", with each
                // date passed through Logger2.formatDate.
                builder.append("<b>");
                builder.append(Logger2.formatDate(startDate));
                builder.append("</b> ");

                String builderString1 = builder.toString();
                String yValue = this.time12Format.format(startTimeDate);

                builderString1 += yValue;

                builderString1 += " to ";
                builderString1 += "<br>";
                builderString1 += "<b>";
                builderString1 += Logger2.formatDate(endDate);
                builderString1 += "</b>";
                builderString1 += " ";

                builderString1 += this.time12Format.format(endTimeDate);

                dateRanges.add(builderString1);
                ActionListener ruleType = this.ruleType;
                // The same once-per-rule guard as in the other helpers. An entry whose recurrence
                // is not "annual-month-day" writes nothing here, so a later entry can still set
                // the text.
                if (ruleType != null && ruleType != ActionListener.TYPE_CUSTOM && recurrenceText.toString().contentEquals("") && endDateText == null && timeRangeText.toString().contentEquals("")) {
                    String recurrence = "";
                    if (jSONObject.has("recurrence")) {
                        recurrence = jSONObject.getString("recurrence");
                    }

                    String recurrence_end_option = "";
                    if (jSONObject.has("recurrence_end_option")) {
                        recurrence_end_option = jSONObject.getString("recurrence_end_option");
                    }

                    String recurrence_end_date = "";
                    if (jSONObject.has("recurrence_end_date")) {
                        recurrence_end_date = jSONObject.getString("recurrence_end_date");
                    }

                    if (recurrence.contentEquals("annual-month-day")) {
                        this.recurrenceText.append("Every Year");
                        // Both "onDate" and "onADate" set an end date here; any other end option
                        // clears it.
                        if (recurrence_end_option.contentEquals("onDate") || recurrence_end_option.contentEquals("onADate")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Integer.parseInt(recurrence_end_date.substring(0, 4)), Integer.parseInt(recurrence_end_date.substring(4, 6)) - 1, Integer.parseInt(recurrence_end_date.substring(6)));
                            String str = "MMM dd,yyyy";
                            this.endDateText = new SimpleDateFormat(str, Locale.getDefault()).format(calendar.getTime());
                        } else {
                            this.endDateText = null;
                        }
                    }
                }
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
    }
}
