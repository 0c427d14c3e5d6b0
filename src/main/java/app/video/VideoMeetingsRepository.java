/*
 * Fetches video meetings and meeting chat from the server through Volley and publishes the results
 * on LiveData fields for the UI. Each request carries an integer code, and onResult and onError
 * switch on that same code to pick the parser and the LiveData to update. Meetings parsed from
 * responses are also queued for insertion into the Room database through TransactionTask on
 * VideoDatabase.writeExecutor. The constructor opens the shared Room database if needed and loads
 * every stored meeting synchronously into allMeetingsLiveData. Chat paging state sits in static
 * fields so ChatFragment and later responses can read it.
 */
package app.video;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.text.StringFormatter;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.ChatMessageValidator;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.persistence.VideoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import queries.LiveDataQuery;

import app.session.UserSession;

import videochat.ChatFragment;

import videomodels.ConversationInfo;
import videomodels.MeetingParticipant;
import videomodels.VideoMeeting;
import videomodels.VideoMeetingsResponse;

public final class VideoMeetingsRepository implements StringCallback, ErrorCallback, ResponseCallback {
    /**
     * Static paging state, written by the chat response cases: counts are raw row counts of the
     * last response, and the page sizes are the limits that request used.
     */
    public static VideoMeetingsRepository instance;
    public static boolean hasMoreChat;
    public static boolean hasMoreHostChat;
    public static int chatCount;
    public static int hostChatCount;
    public static int chatPageSize;
    public static int hostChatPageSize;
    public static int privateChatPageSize;
    /**
     * Read in the case 5 log line.
     */
    public int timesRefreshed = 0;
    /**
     * While true, case 1 builds its lists from the response alone; once false, new meetings are
     * appended to the current upcoming and recurring values.
     */
    public boolean firstLoad = true;
    /**
     * Maps the key passed to loadPrivateChatMessages to the list of messages from its last
     * response; case 9 posts this same map instance each time.
     */
    public final HashMap privateChatMessages = new HashMap<>();
    /**
     * Start offset that case 6 uses to tell the first page of video chat from an older page.
     */
    public int videoChatOffset = 0;
    /**
     * Set by each loadPrivateChatMessages call and read by case 9, so every private load shares it
     * and case 9 sees the offset of the most recent call.
     */
    public int chatOffset = 0;
    public final Context context;
    public final MutableLiveData allMeetingsLiveData;
    public final MutableLiveData pastMeetingsLiveData;
    public final MutableLiveData upcomingMeetingsLiveData;
    public final MutableLiveData recurringMeetingsLiveData;
    public final MutableLiveData meetingsResponseLiveData;
    public final MutableLiveData scheduleUpdatedLiveData;
    public final MutableLiveData updateMeetingLiveData;
    public final MutableLiveData meetingDeletedLiveData;
    public final MutableLiveData attendeesLiveData;
    public final MutableLiveData meetingInformationLiveData;
    public final VideoMeetingDao videoMeetingDao;
    public final MutableLiveData chatMessagesLiveData;
    public final MutableLiveData hostChatLiveData;
    public final MutableLiveData privateChatsLiveData;
    /**
     * Meeting details for VideoMeetingDetailsFragment: meetingData is meetingInformationLiveData.
     */
    public final MeetingDataSource dataSource;

    public VideoMeetingsRepository(Application application) {
        context = application.getApplicationContext();
        allMeetingsLiveData = new MutableLiveData();
        pastMeetingsLiveData = new MutableLiveData();
        upcomingMeetingsLiveData = new MutableLiveData();
        recurringMeetingsLiveData = new MutableLiveData();
        meetingsResponseLiveData = new MutableLiveData();
        scheduleUpdatedLiveData = new MutableLiveData();
        updateMeetingLiveData = new MutableLiveData("");
        meetingDeletedLiveData = new MutableLiveData("false");
        attendeesLiveData = new MutableLiveData();
        meetingInformationLiveData = new MutableLiveData();
        dataSource = new MeetingDataSource(meetingInformationLiveData);
        // Double-checked locking: the outer check skips the lock once the database exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (VideoDatabase.instance == null) {
            synchronized (VideoDatabase.class) {
                if (VideoDatabase.instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(application.getApplicationContext(), VideoDatabase.class, "video_database");
                    // Needed because the query a few lines below runs on the constructing thread.
                    builder.allowMainThreadQueries();
                    VideoDatabase.instance = (VideoDatabase) builder.build();
                }
            }
        }
        videoMeetingDao = VideoDatabase.instance.videoMeetingDao();
        // The query has no bind arguments, hence the count of 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video_meeting_table", 0);
        List listMeetings = (List) new LiveDataQuery(videoMeetingDao, 9, query)
                .call();
        // setValue must be called on the main thread, so the repository has to be constructed
        // there.
        allMeetingsLiveData.setValue(listMeetings);
        chatMessagesLiveData = new MutableLiveData();
        hostChatLiveData = new MutableLiveData();
        privateChatsLiveData = new MutableLiveData();
    }

    /**
     * Joins participants with commas inside brackets: two participants A and B give "[A,B]", an
     * empty list gives "[]" because there is no trailing comma to drop, and null gives "".
     */
    public static String listToString(List liveData) {
        if (liveData != null) {
            StringBuilder liveDataVal = new StringBuilder("[");
            for (MeetingParticipant str : (List<MeetingParticipant>) liveData) {
                liveDataVal.append(str.toString()).append(",");
            }
            if (!liveData.isEmpty()) {
                liveDataVal.deleteCharAt(liveDataVal.length() - 1);
            }
            return liveDataVal.append("]").toString();
        }
        return "";
    }

    /**
     * A JSON object without a "type" key makes getString throw; that is caught and treated as not
     * a participant notification.
     */
    public static boolean isParticipantNotification(JSONObject jonobj) {
        try {
            return jonobj.getString("type").equals("chat-participant-remove-notification") || jonobj.getString("type").equals("chat-participant-add-notification");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first page asks for 50 messages and later pages for 100, starting at the given offset:
     * offset 0 asks for 50 from 0, offset 50 asks for 100 from 50. The response arrives in
     * onResult as code 9, and datvar goes out as the request's extra value, which case 9 uses as
     * the map key.
     */
    public final void loadPrivateChatMessages(int jonarr, String dao, String datvar) {
        chatOffset = jonarr;
        HashMap hashmap = StringFormatter.mapOf("object", "message", "action", "read");
        hashmap.put("format", "json");
        hashmap.put("domain", UserSession.getDomain());
        hashmap.put("user", UserSession.getUser());
        hashmap.put("session_id", dao);
        hashmap.put("order", "timestamp asc");
        hashmap.put("limit", Integer.toString(chatOffset == 0 ? 50 : 100));
        hashmap.put("start", Integer.toString(chatOffset));
        Logger2.debug("VideoMeetingsHelper", "Private chat messages params: " + hashmap);
        String url = UserSession.instance.baseUrl;
        VolleyUtility.sendRequestWithData(context, url, hashmap, this, this, this, 9, datvar);
    }

    /**
     * Updates of a meeting: "true" after the meeting was changed (code 10).
     */
    public final MutableLiveData getUpdates() {
        return updateMeetingLiveData;
    }

    /**
     * Reads one meeting with its attendees; case 11 posts it to meetingInformationLiveData.
     */
    public final void loadMeeting(VideoMeeting meeting) {
        HashMap hashmap = StringFormatter.mapOf("object", "meeting", "action", "read");
        hashmap.put("format", "json");
        hashmap.put("domain", UserSession.getDomain());
        hashmap.put("user", UserSession.getUser());
        hashmap.put("meeting_id", meeting.meetingId);
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, hashmap, this, this, this, 11, meeting.meetingId);
    }

    /**
     * Deletes a meeting the user owns; case 3 posts "true" to meetingDeletedLiveData.
     */
    public final void deleteMeeting(VideoMeeting meeting) {
        HashMap hashmap = StringFormatter.mapOf("object", "meeting", "action", "delete");
        hashmap.put("format", "json");
        hashmap.put("domain", UserSession.getDomain());
        hashmap.put("user", UserSession.getUser());
        hashmap.put("meeting_id", meeting.meetingId);
        VolleyUtility.sendRequestWithData(context, UserSession.instance.baseUrl, hashmap, this, this, this, 3, meeting.meetingId);
    }

    /**
     * Responses with a null body are ignored; the code picks the parser, and codes outside 0 to 11
     * are dropped.
     */
    @Override
    public final void onResult(int jsonar, Object jonval, String sessionvar) {
        if (sessionvar != null) {
            Context context1 = context;
            switch (jsonar) {
                case 0:
                    Logger2.debug("Meetings volley response", sessionvar);
                    try {
                        meetingsResponseLiveData.postValue(VideoMeetingsResponse.fromJson(new JSONObject(sessionvar)));
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                case 1:
                    try {
                        JSONArray jsonarray4 = new JSONArray(sessionvar);
                        Logger2.debug("VideoMeetingsHelper", "processUpcomingVideoMeetings: Num video meetings from the response: " + jsonarray4.length());
                        ArrayList loader2 = new ArrayList();
                        ArrayList loader3 = new ArrayList();
                        ArrayList loader4 = new ArrayList();
                        // Merging keeps earlier pages: loader2 collects non-recurring meetings,
                        // loader4 recurring ones and loader3 both. With 2 stored upcoming, 1
                        // stored recurring and a response of 3 meetings, loader3 holds 6 entries,
                        // since only the recurring list skips meetings already present.
                        if (!firstLoad && upcomingMeetingsLiveData.getValue() != null) {
                            loader2.addAll((Collection) upcomingMeetingsLiveData.getValue());
                            loader3.addAll((Collection) upcomingMeetingsLiveData.getValue());
                        }
                        if (!firstLoad && recurringMeetingsLiveData.getValue() != null) {
                            loader4.addAll((Collection) recurringMeetingsLiveData.getValue());
                            loader3.addAll((Collection) recurringMeetingsLiveData.getValue());
                        }
                        int i = 0;
                        while (i < jsonarray4.length()) {
                            JSONObject jsonObject = jsonarray4.getJSONObject(i);
                            VideoMeeting chatMessage2 = VideoMeeting.fromJson(jsonObject);
                            // The insert runs later on the write executor, so the database may
                            // still lack these meetings when the lists below are published.
                            VideoDatabase.writeExecutor.execute(new TransactionTask(this, chatMessage2, 0));
                            loader3.add(chatMessage2);
                            if (VideoMeeting.isRecurring(chatMessage2)) {
                                if (!loader4.contains(chatMessage2)) {
                                    loader4.add(chatMessage2);
                                }
                            } else {
                                loader2.add(chatMessage2);
                            }
                            i++;
                        }
                        upcomingMeetingsLiveData.postValue(loader2);
                        recurringMeetingsLiveData.postValue(loader4);
                        // allMeetingsLiveData is set at once while the other two are posted to the
                        // main thread, so observers of all meetings may see the new list first.
                        allMeetingsLiveData.setValue(loader3);
                        return;
                    } catch (Exception jsonarr2) {
                        jsonarr2.printStackTrace();
                        return;
                    }
                case 2:
                    Logger2.debug("SMA-1728", "updateScheduleMeeting: response: " + sessionvar);
                    scheduleUpdatedLiveData.postValue("true");
                    return;
                case 3:
                    Logger2.debug("VideoMeetingsHelper", "meetingDeleted: response: " + sessionvar);
                    meetingDeletedLiveData.postValue("true");
                    return;
                case 4:
                    {
                        ArrayList loader5 = new ArrayList<>();
                        try {
                            // The first object's "attendees" field is itself JSON text holding an
                            // array, so it is parsed a second time.
                            JSONArray jsonarr2 = new JSONArray(new JSONArray(sessionvar).getJSONObject(0).getString("attendees"));
                            try {
                                for (int i = 0; i < jsonarr2.length(); i++) {
                                    loader5.add(MeetingParticipant.fromJson(jsonarr2.getJSONObject(i)));
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } catch (JSONException e4) {
                            e4.printStackTrace();
                        }
                        // Posted in every case, so observers always get a list, possibly empty.
                        attendeesLiveData.postValue(loader5);
                        return;
                    }
                case 5:
                    Logger2.debug("VideoMeetingsHelper", "processPastVideoMeetings response: " + sessionvar);
                    try {
                        JSONArray jsonarray2 = new JSONArray(sessionvar);
                        Logger2.debug("Num video meetings", "" + jsonarray2.length());
                        ArrayList participantObj = new ArrayList();
                        for (int i = 0; i < jsonarray2.length(); i++) {
                            VideoMeeting chatmessage2 = VideoMeeting.fromJson(jsonarray2.getJSONObject(i));
                            VideoDatabase.writeExecutor.execute(new TransactionTask(this, chatmessage2, 0));
                            // Past meetings leave out recurring ones and skip any meeting already
                            // in the list, compared with contains.
                            if (!VideoMeeting.isRecurring(chatmessage2) && !participantObj.contains(chatmessage2)) {
                                participantObj.add(chatmessage2);
                            }
                        }
                        Logger2.debug("VideoMeetingsHelper", "processUpcomingVideoMeetings: Number of meetings added to the live data: " + participantObj.size() + " Times refreshed: " + timesRefreshed);
                        pastMeetingsLiveData.postValue(participantObj);
                        return;
                    } catch (Exception jsonarray5) {
                        jsonarray5.printStackTrace();
                        return;
                    }
                case 6:
                    {
                        int start = videoChatOffset;
                        ArrayList participantObj = new ArrayList();
                        try {
                            Logger2.debug("VideoMeetingsHelper", "All video chat messages: " + sessionvar);
                            JSONArray jsonarray8 = new JSONArray(sessionvar);
                            // chatCount counts every row, including participant notifications and
                            // invalid rows dropped below, so paging follows the server's row count
                            // rather than the number of messages kept.
                            chatCount = jsonarray8.length();
                            chatPageSize = start == 0 ? 50 : 100;
                            ChatFragment chatFragment = ChatFragment.instance;
                            // An empty older page sends null to the fragment, which marks the end
                            // of history for it.
                            if (chatFragment != null && chatCount == 0 && start > 0) {
                                chatFragment.addOlderMessage(null);
                            }
                            // More history is expected only when a full page came back: at offset
                            // 50 the limit is 100, so 100 rows give true and 40 give false.
                            hasMoreChat = (start == 0) ?
                                    chatCount == chatPageSize :
                                    chatCount == chatPageSize;
                            for (int i = 0; i < jsonarray8.length(); i++) {
                                JSONObject jsonObject = jsonarray8.getJSONObject(i);
                                if (!isParticipantNotification(jsonObject) && ChatMessageValidator.isValid(jsonObject)) {
                                    participantObj.add(ChatMessage.fromJson(context1, jsonObject));
                                    // On older pages each message is also pushed to the open
                                    // fragment one at a time; on the first page the fragment is
                                    // only told loading finished.
                                    if (start > 0) {
                                        ChatFragment fragment = ChatFragment.instance;
                                        if (fragment != null) {
                                            fragment.addOlderMessage(ChatMessage.fromJson(context1, jsonObject));
                                        }
                                    }
                                }
                            }
                            if (start == 0) {
                                ChatFragment fragment = ChatFragment.instance;
                                if (fragment != null) {
                                    fragment.onMessagesLoaded();
                                }
                            }
                        } catch (Exception jsonarray6) {
                            jsonarray6.printStackTrace();
                        }
                        // Posted even after a parse failure, holding whatever messages were read
                        // before it.
                        chatMessagesLiveData.postValue(participantObj);
                        return;
                    }
                case 7:
                    {
                        Logger2.debug("VideoMeetingsHelper", "host chat messages: " + sessionvar);
                        ArrayList participantObj4 = new ArrayList();
                        try {
                            JSONArray jsonarray9 = new JSONArray(sessionvar);
                            // Host chat always uses a 50-row page, so 50 rows mean more may
                            // follow.
                            hostChatCount = jsonarray9.length();
                            hostChatPageSize = 50;
                            int hostChatOffset = ChatFragment.hostChatOffset;
                            hasMoreHostChat = hostChatCount == 50;
                            for (int i = 0; i < jsonarray9.length(); i++) {
                                JSONObject jsonobject10 = jsonarray9.getJSONObject(i);
                                if (!isParticipantNotification(jsonobject10) && ChatMessageValidator.isValid(jsonobject10)) {
                                    participantObj4.add(ChatMessage.fromJson(context1, jsonobject10));
                                }
                            }
                            ChatFragment fragment = ChatFragment.instance;
                            if (fragment != null) {
                                fragment.onMessagesLoaded();
                            }
                        } catch (Exception jsonarray7) {
                            jsonarray7.printStackTrace();
                        }
                        // As with video chat, the list is posted even when parsing failed partway.
                        hostChatLiveData.postValue(participantObj4);
                        return;
                    }
                case 8:
                    {
                        // The request's extra value is the ConversationInfo whose start offset is
                        // reused for every private conversation found.
                        ConversationInfo privatechat = (ConversationInfo) jonval;
                        try {
                            Logger2.debug("VideoMeetingsHelper", "Private chat conversations: " + sessionvar);
                            JSONArray jsonarray10 = new JSONArray(sessionvar);
                            int i = 0;
                            while (i < jsonarray10.length()) {
                                JSONObject itvar = jsonarray10.getJSONObject(i);
                                String daovar = itvar.getString("session_id");
                                String str33 = itvar.getString("remote");
                                // The remote address is cut at its first "@", so "abc@xyz" becomes
                                // "abc" and becomes the key for that conversation's messages.
                                String str4 = str33.contains("@") ? str33.substring(0, str33.indexOf("@")) : str33;
                                // Only sessions whose id contains "private" get a message load;
                                // each one issues a separate code 9 request.
                                if (daovar.contains("private")) {
                                    boolean refresh = privatechat.refresh;
                                    loadPrivateChatMessages(privatechat.start, daovar, str4);
                                }
                                i++;
                            }
                            return;
                        } catch (Exception vol) {
                            vol.printStackTrace();
                            return;
                        }
                    }
                case 9:
                    {
                        Logger2.debug("VideoMeetingsHelper", "Get private chat messages: " + sessionvar);
                        // The key is the extra value that loadPrivateChatMessages sent with this
                        // request.
                        String str5 = (String) jonval;
                        int start = chatOffset;
                        ArrayList dbtd2 = new ArrayList();
                        try {
                            JSONArray jsonarray11 = new JSONArray(sessionvar);
                            int dbte = jsonarray11.length();
                            // Same paging rule as video chat: 50 rows for the first page and 100
                            // for later ones.
                            privateChatPageSize = start == 0 ? 50 : 100;
                            ChatFragment chatFragment = ChatFragment.instance;
                            if (chatFragment != null && dbte == 0 && start > 0) {
                                chatFragment.addOlderMessage(null);
                            }
                            for (int i = 0; i < jsonarray11.length(); i++) {
                                JSONObject swvar = jsonarray11.getJSONObject(i);
                                if (!isParticipantNotification(swvar) && ChatMessageValidator.isValid(swvar)) {
                                    dbtd2.add(ChatMessage.fromJson(context1, swvar));
                                    if (start > 0) {
                                        ChatFragment fragment = ChatFragment.instance;
                                        if (fragment != null) {
                                            fragment.addOlderMessage(ChatMessage.fromJson(context1, swvar));
                                        }
                                    }
                                }
                            }
                            if (start == 0) {
                                ChatFragment fragment = ChatFragment.instance;
                                if (fragment != null) {
                                    fragment.onMessagesLoaded();
                                }
                            }
                        } catch (Exception jsonarray12) {
                            jsonarray12.printStackTrace();
                        }
                        HashMap map = privateChatMessages;
                        // A new response replaces the earlier list for the same key; other
                        // conversations stay in the map.
                        map.put(str5, dbtd2);
                        privateChatsLiveData.postValue(map);
                        return;
                    }
                case 10:
                    Logger2.debug("VideoMeetingsHelper", "Update meeting: " + sessionvar);
                    updateMeetingLiveData.postValue("true");
                    return;
                case 11:
                    Logger2.debug("VideoMeetingsHelper", "processMeetingInformation: response: " + sessionvar);
                    try {
                        JSONArray jsonarray14 = new JSONArray(sessionvar);
                        for (int i = 0; i < jsonarray14.length(); i++) {
                            VideoMeeting userid = VideoMeeting.fromJson(jsonarray14.getJSONObject(i));
                            // Each meeting is posted in turn; because postValue delivers only the
                            // latest value pending on the main thread, observers may see just the
                            // last one.
                            meetingInformationLiveData.postValue(userid);
                        }
                        return;
                    } catch (Exception jo) {
                        jo.printStackTrace();
                        return;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onResponse(NetworkResponse calendar, int jsonar, Object jo) {
        // Only logs the status code and headers; the data itself comes through onResult.
        Logger2.debug("VideoMeetingsHelper", "Volley response VideoMeetings" + calendar.statusCode + calendar.headers.toString());
    }

    @Override
    public final void onError(VolleyError volleyerror, int jonobj, Object jsonar) {
        Logger2.debug("NetworkError", "processVolleyFailure: VideoMeetings error");
        // Failures of codes 1 and 5 repost the current list so observers fire again; codes 2 and 3
        // set "false" directly, which requires the main thread; other codes are only logged.
        if (jonobj != 1) {
            if (jonobj != 2) {
                if (jonobj != 3) {
                    if (jonobj == 5) {
                        pastMeetingsLiveData.postValue((List) pastMeetingsLiveData.getValue());
                    }
                } else {
                    meetingDeletedLiveData.setValue("false");
                }
            } else {
                scheduleUpdatedLiveData.setValue("false");
            }
        } else {
            upcomingMeetingsLiveData.postValue((List) upcomingMeetingsLiveData.getValue());
        }
        // Details are logged only when the error and its networkResponse are both present. The
        // headers map is printed when it is non-null, otherwise the message.
        if (volleyerror == null || volleyerror.networkResponse == null) {
            return;
        }
        Map loader = volleyerror.networkResponse.headers;
        if (loader != null) {
            Logger2.warn("VideoMeetingsHelper", "Volley Error VideoMeetings " + volleyerror.getMessage() + " " + loader.toString());
        } else if (volleyerror.getMessage() != null) {
            Logger2.warn("VideoMeetingsHelper", "Volley error VideoMeetings " + volleyerror.getMessage());
        }
    }
}
