/*
 * Runs one of many small jobs, picked by the integer taskType given at construction. The target
 * and payload fields carry whatever objects that job needs, and each branch casts them when it
 * runs. The jobs cover chat socket events, presence maps, GIF and image encoding for upload, phone
 * contact import, push-token registration, notification building, meeting socket events, greeting
 * upload, answering-rule reordering and engine.io transport steps. Several jobs post another
 * TaskRunnable, FragmentUiTask, UiUpdateTask or e_2 instance back to the main thread, so one job
 * often runs in two stages on two threads. Static state is read and written directly, such as
 * ChatSession.sessions, PhoneContact.contacts and phoneNumberTree, ContactCallEntry.onlineUsers,
 * MyFirebaseMessagingService.processedMessageIds and UserSession.instance.
 */
package app.chat;

import app.settings.GreetingFragmentHost;
import app.settings.FragmentUiTask;
import app.settings.IFrameFragment;
import app.settings.MeetingWebViewClient;
import app.settings.WebViewChromeClient;
import app.session.UserSession;
import app.session.PhoneContact;
import app.session.CallListCache;
import app.session.ContactCallEntry;
import app.session.ConfirmationOption;
import app.belneno.AnsweringRuleHelper;
import app.viewmodel.ContactListViewModel;
import io.socket.engineio.client.transports.Polling;
import io.socket.engineio.client.transports.PollingXHR;
import app.notifications.NotificationImageLoader;
import app.notifications.AvatarImageTarget;
import ui.flow.UiUpdateTask;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.uicomponents.MessageAnimatedStackView;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.objects.MessageQueue;
import com.lanralin.snapmobileandroid.objects.ContactCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import logging.Logger2;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import device.DeviceInfoProvider;
import app.text.StringFormatter;
import api.ApiClient;
import validation.MimeValidator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import network.RequestOptions;
import sorting.ComparatorTask;
import contacts.ContactPresenter;
import tasks.ContactTask;
import videochat.ChatFragment;
import meeting.MeetingAudioHandler;
import meetingevents.MeetingActivityHolder;
import meetingevents.CookieCallback;
import videomodels.MeetingParticipant;
import animation.ToolbarFadeListener;
import io.socket.engineio.client.EngineIOException;
import io.socket.engineio.client.Socket;
import io.socket.engineio.client.Transport;
import io.socket.engineio.parser.Packet;
import io.socket.thread.EventThread;

import java.util.logging.Logger;

public final class TaskRunnable implements Runnable {
    /** Characters of the multipart boundary marker. */
    private static final String BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Selects the branch of run(). It is fixed at construction, so one instance always performs
     * the same job, and a new instance is needed for each different step.
     */
    public final int taskType;
    /**
     * The object the job acts on, such as an activity, fragment, view model, socket transport or
     * another TaskRunnable. Its required type depends on taskType, and a wrong type fails only
     * when run() casts it.
     */
    public final Object target;
    /**
     * The job's input: often the Object[] of socket event arguments, but also a Uri, String,
     * Bitmap, Context, list or map, depending on taskType.
     */
    public final Object payload;

    /**
     * Takes target, type, payload. The second constructor sets the same three fields from a
     * different parameter order, and the position of the int argument decides which overload a
     * call binds to.
     */
    public TaskRunnable(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Payload first, target second, type last, which is the reverse of the first constructor.
     * Swapping the two Object arguments still compiles but changes which object each branch casts.
     */
    public TaskRunnable(Object payload, Object target, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each case casts target and payload to the types its branch expects. A mismatch throws
        // ClassCastException, which escapes run() wherever the branch has no try block around the
        // cast.
        switch (taskType) {
            case 0:
                handleNewMessage();
                break;
            case 1:
                handleDisconnect();
                break;
            case 2:
                encodeAndSendGif();
                break;
            case 3:
                logConnectError();
                break;
            case 4:
                // target is the presence task that posted this one
                if (((ChatCallback) ((TaskRunnable) target).target).activity.mediaViewModel != null) {
                    // Runs on the UI thread, posted by applyPresenceList with that task as target
                    // and the online-user map as payload. The ChatCallback is therefore reached
                    // through target.target, and a null map is replaced by an empty one before
                    // setValue.
                    Map<String, Boolean> result = (Map<String, Boolean>) payload;
                    ((ChatCallback) ((TaskRunnable) target).target).activity.mediaViewModel.error.setValue(result != null ? result : new HashMap<>());
                }
                break;
            case 5:
                applyPresenceList();
                break;
            case 6:
                handlePresenceUpdate();
                break;
            case 7:
                uploadGreeting();
                break;
            case 8:
                loadJwtWebView();
                break;
            case 9:
                sendGifFromFragment();
                break;
            case 10:
                reorderAnsweringRules();
                break;
            case 11:
                fetchApiVersion();
                break;
            case 12:
                fetchMessageHistory();
                break;
            case 13:
                {
                    // The payload is a JSON array string of conversation rows. Each accepted row
                    // is appended to the shared ChatSession.sessions list without clearing it
                    // first, so entries already in the list stay. The list is then sorted and the
                    // inbox fragment refreshed.
                    String users = (String) payload;
                    JSONObject session;

                    ArrayList<ChatSession> chatSessionList = ChatSession.sessions;

                    try {
                        // A parse failure, including a row that lacks one of the required keys,
                        // ends the loop at that row. Rows added before it stay in the list, and
                        // the sort and refresh below still run.
                        JSONArray sessions = new JSONArray(users);

                        for (int z = 0; z < sessions.length(); z++) {
                            session = sessions.getJSONObject(z);

                            Logger2.log("ConversationsList", session.toString());

                            ArrayList<String> participants = new ArrayList<>();

                            // The participants value arrives as a string. The literal text "null",
                            // in any letter case, is treated the same as a missing key and leaves
                            // the list empty.
                            if (session.has("participants") && !session.getString("participants").equalsIgnoreCase("null")) {
                                String rawParticipantsList = session.getString("participants");
                                // Backslashes, one leading and one trailing quote, and all square
                                // brackets are removed in that order. For example, the text
                                // "[101,102]" wrapped in quotes becomes 101,102. Quotes around
                                // individual entries inside the brackets are not removed.
                                String cleanedParticipantsList = rawParticipantsList
                                        .replaceAll("\\\\", "")
                                        .replaceAll("^\"|\"$", "")
                                        .replaceAll("\\[", "")
                                        .replaceAll("\\]", "");

                                // StringTokenizer skips empty tokens, so ",," or a trailing comma
                                // adds nothing. Spaces after a comma stay part of the next token.
                                StringTokenizer stringTokenizer = new StringTokenizer(cleanedParticipantsList, ",");
                                while (stringTokenizer.hasMoreTokens()) {
                                    participants.add(stringTokenizer.nextToken());
                                }
                            }
                            Logger2.log("Tokenized participants", participants.toString());

                            // The nine keys read here with getString are required, and the
                            // participants list is the tenth argument. session_name is optional
                            // and is set on the object afterwards.
                            ChatSession chatSession = new ChatSession(
                                    session.getString("session_id"),//String conversationId,
                                    session.getString("remote"),//String remoteParty,
                                    session.getString("smsani"),//String sms ani,
                                    session.getString("last_timestamp"),//String lastTimestamp,
                                    session.getString("last_mesg"),//String lastMessage,
                                    session.getString("last_sender"),//String lastSender,
                                    session.getString("last_status"),//String lastStatus,
                                    session.getString("muted"),// String muted flag,
                                    participants,//ArrayList<String> participants,
                                    session.getString("session_type")// String session type
                            );
                            if (session.has("session_name")) {
                                chatSession.sessionName = session.getString("session_name");
                            }

                            // Rows whose participant list fails ChatSession.isValidParticipantList
                            // are dropped without logging and never reach the shared list.
                            if ((ChatSession.isValidParticipantList(participants)))
                                chatSessionList.add(chatSession);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Logger2.log("ChatAndSMSFragment", "UCInbox calling onUpdate.");
                    Logger2.log("ChatAndSMS", "recentMessages has item count: " + chatSessionList.size());
                    // Sort the chat session list
                    chatSessionList.sort(new ComparatorTask(10));
                    ChatAndSMSFragment chatAndSMSFragment = ChatAndSMSFragment.instance;
                    if (chatAndSMSFragment != null) {
                        // Only the refresh moves to the main looper, as UiUpdateTask type 1. It is
                        // posted only when a ChatAndSMSFragment instance is registered at that
                        // moment.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new UiUpdateTask(1, chatAndSMSFragment, false));
                    }
                    break;
                }
            case 14:
                {
                    // clear contact list if possible
                    Log.d("ContactUtility", "fetchPhoneContacts() executing...");
                    // The shared list is emptied in place rather than replaced, so other holders
                    // see it empty until contacts are re-added below. PhoneContact.phoneNumberTree
                    // is not cleared, so numbers indexed by an earlier run stay mapped to the
                    // contact objects they were first inserted with.
                    if (PhoneContact.contacts != null) {
                        PhoneContact.contacts.clear();
                    } else {
                        PhoneContact.contacts = new ArrayList<>();
                    }
                    Log.d("ContactUtility", "PhoneContact.myPhoneContacts cleared...");

                    Cursor c1 = null;
                    Cursor p = null;
                    String name;
                    String starred;
                    String id;
                    final ArrayList<String> myArrayList = new ArrayList<>();
                    // The payload must be an Activity, which supplies the content resolver and
                    // label strings. The target must be a ContactListViewModel, whose repository
                    // receives each contact.
                    ContentResolver cr1 = ((Activity) payload).getContentResolver();

                    try {
                        // Only contacts that have at least one phone number are read. A
                        // SecurityException, such as a missing contacts permission, leaves c1 null
                        // and skips the loop, but the cursor check, the UI task and the final log
                        // still run.
                        c1 = cr1.query(ContactsContract.Contacts.CONTENT_URI,
                                null,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'",
                                null,
                                null);
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    }
                    // For each contact, its phone rows fill at most one home, one mobile and one
                    // work slot. The other kinds go into myArrayList as "label:number" strings,
                    // which are later joined and indexed.
                    if (c1 != null && c1.getCount() > 0) {
                        while (c1.moveToNext()) {

                            id = c1.getString(c1.getColumnIndex(ContactsContract.Contacts._ID));
                            name = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            starred = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.STARRED));

                            String home = "";
                            String mobile = "";
                            String otherMobile = "";
                            String work = "";
                            // Phone rows are queried by contact id, one query per contact, and
                            // each result cursor is closed before the next contact.
                            p = cr1.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            while (p != null && p.moveToNext()) {
                                String number = p.getString(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String label = p.getString(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                                int contactType = p.getInt(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                // Each kept number is normalised the same way: every
                                // non-alphanumeric character is removed and a leading '+' is
                                // restored. So "+1 (555) 010-0100" becomes "+15550100100" and
                                // "555.0100" becomes "5550100". Rows with a null or empty number
                                // are skipped.
                                if (number != null && !number.equals("") && number.length() > 0) {
                                    switch (contactType) {
                                        // Custom-type numbers keep the user's own label from the
                                        // LABEL column as their prefix. The other extras get a
                                        // fixed label from string resources.
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                            number = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            myArrayList.add(label + ":" + number);
                                            break;
                                        // A later home number overwrites an earlier one, so only
                                        // the last home row is kept. The work slot below behaves
                                        // the same way.
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            home = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            // If an "other" number provisionally filled the mobile
                                            // slot, this mobile number takes the slot and the
                                            // earlier number moves to the extras under the
                                            // customize label. otherMobile is reset so the same
                                            // number cannot move twice.
                                            if (!otherMobile.equals("")) {
                                                myArrayList.add(((Activity) payload).getString(R.string.customize) + ":" + otherMobile);
                                                otherMobile = "";
                                            }
                                            mobile = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            work = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                            number = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            // Work fax, home fax, pager and callback numbers
                                            // always go to the extras, each prefixed with its own
                                            // resource label. Any phone type with no case here is
                                            // dropped by the default branch.
                                            myArrayList.add(((Activity) payload).getString(R.string.work_fax) + ":" + number);
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                            number = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            myArrayList.add(((Activity) payload).getString(R.string.extension) + ":" + number);
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                            number = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            myArrayList.add(((Activity) payload).getString(R.string.five_forty_one) + ":" + number);
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                            // An "other" number fills the mobile slot only while
                                            // that slot is still empty. A later mobile number takes
                                            // the slot and moves it to the labelled extras, where an
                                            // "other" number seen after a mobile one goes too.
                                            if (mobile.equals("")) {
                                                mobile = (number.charAt(0) == '+')
                                                        ? ("+" + number.replaceAll("[^A-Za-z0-9]", ""))
                                                        : number.replaceAll("[^A-Za-z0-9]", "");
                                                otherMobile = mobile;
                                            } else {
                                                number = (number.charAt(0) == '+') ?
                                                        ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                        number.replaceAll("[^A-Za-z0-9]", "");
                                                myArrayList.add(((Activity) payload).getString(R.string.customize) + ":" + number);
                                            }
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                            number = (number.charAt(0) == '+') ?
                                                    ("+" + number.replaceAll("[^A-Za-z0-9]", "")) :
                                                    number.replaceAll("[^A-Za-z0-9]", "");
                                            myArrayList.add(((Activity) payload).getString(R.string.voip) + ":" + number);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            if (p != null) {
                                p.close();
                            }
                            // add email address(es) to list
                            final ArrayList<String> Emails = new ArrayList<>();
                            Cursor e = null;
                            try {
                                // Email rows come from the generic Data table, filtered by contact
                                // id and the email MIME type and ordered by display name. A
                                // failure keeps the addresses read so far and goes on to the join.
                                e = cr1.query(ContactsContract.Data.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?" + " AND " + ContactsContract.CommonDataKinds.Email.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                                        new String[]{String.valueOf(id)}, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
                                while (e != null && e.moveToNext()) {
                                    String email = e.getString(e.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    Emails.add(email);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            if (e != null) {
                                e.close();
                            }

                            // join the email addresses, separated by ';'
                            StringBuilder emailsStr = new StringBuilder();
                            for (int i = 0; i < Emails.size(); i++) {
                                emailsStr.append(Emails.get(i));
                                emailsStr.append(';');
                            }


                            String Aextra = emailsStr.toString();

                            // The extras use the same trailing-';' join, for example
                            // "label:number;label:number;". The result is stored in the contact as
                            // one string.
                            StringBuilder builder4 = new StringBuilder();
                            for (int i = 0; i < myArrayList.size(); i++) {
                                builder4.append(myArrayList.get(i));
                                builder4.append(";");
                            }


                            String phoneType4 = builder4.toString();
                            // First and last names come from ContactLookup. When both come out
                            // identical, the last name is cleared so the name is not shown twice.
                            String first = ContactLookup.getFirstName(name);
                            String last = ContactLookup.getLastName(name);
                            // drop the last name when it is the same as the first name
                            if (first.equals(last)) {
                                last = "";
                            }

                            // Argument order matters: names, then work, mobile, home, starred, the
                            // emails string, five empty strings, the extras string and the contact
                            // id.
                            PhoneContact contact = new PhoneContact(
                                    first, last, work, mobile, home, starred, Aextra, "", "", "", "", "", phoneType4, id
                            );
                            if (!myArrayList.isEmpty()) {
                                Log.d("Custom contact", "Name: " + first + " " + last + ", Customs: " + myArrayList.toString() + ", Full contact: " + contact.toDetailString());
                            }

                            try {
                                // Each contact is queued to the view model's repository as a
                                // ContactTask of type 1 through LinphoneActivity.u0.execute,
                                // before it is added to the in-memory list.
                                ContactPresenter repository = ((ContactListViewModel) target).repository;
                                LinphoneActivity.u0.execute(new ContactTask(repository, contact, 1));
                                // contains relies on PhoneContact's equals, so a contact that
                                // equals one already in the list is not added twice.
                                if (!PhoneContact.contacts.contains(contact)) {
                                    PhoneContact.contacts.add(contact);
                                }
                                // Each non-empty slot number is indexed once in phoneNumberTree.
                                // When a number is already present, the contact inserted first
                                // keeps it.
                                if (!work.equals("")) {
                                    ContactCache phoneTree = PhoneContact.phoneNumberTree;
                                    if (!phoneTree.contains(work)) {
                                        phoneTree.insert(work, contact);
                                    }
                                }
                                if (!mobile.equals("")) {
                                    ContactCache phoneTree = PhoneContact.phoneNumberTree;
                                    if (!phoneTree.contains(mobile)) {
                                        phoneTree.insert(mobile, contact);
                                    }
                                }
                                if (!home.equals("")) {
                                    ContactCache phoneTree = PhoneContact.phoneNumberTree;
                                    if (!phoneTree.contains(home)) {
                                        phoneTree.insert(home, contact);
                                    }
                                }
                                // Extras are indexed under their full "label:number" string, not
                                // the bare number, so a lookup by a plain number does not find
                                // them.
                                if (!myArrayList.isEmpty()) {
                                    for (String number : myArrayList) {
                                        ContactCache phoneTree = PhoneContact.phoneNumberTree;
                                        if (!phoneTree.contains(number)) {
                                            phoneTree.insert(number, contact);
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // myArrayList is shared across iterations, so it has to be cleared
                            // here. Otherwise the next contact would inherit this contact's
                            // extras.
                            myArrayList.clear();
                        }
                        Log.d("ContactFragment", "Phone Contact AVLTree size: " + PhoneContact.phoneNumberTree.size());
                    }

                    if (c1 != null) {
                        c1.close();
                    }

                    ((Activity) payload).runOnUiThread(new FragmentUiTask(14, this));
                    Log.d("ContactUtility", "Phone Contact Size " + PhoneContact.contacts.size());
                    break;
                }
            case 15:
                {
                    // Concatenate contact name to body (title)
                    String bloop = (((NotificationImageLoader) target).title.equals(" @ ")) ? ((NotificationImageLoader) target).body : StringFormatter.builderOf(((NotificationImageLoader) target).body).append(((NotificationImageLoader) target).title).toString();

                    // Convert to circular bitmap
                    Bitmap newBitmap = MyFirebaseMessagingService.makeCircularBitmap((Bitmap) payload);

                    // Both the target's sessionName field and the session_name value from extras
                    // are passed. This path gives null as the last argument, where the
                    // AvatarImageTarget path gives its userId.
                    MyFirebaseMessagingService.sendMessageNotification(bloop,
                            ((NotificationImageLoader) target).tag,
                            ((NotificationImageLoader) target).channel,
                            ((NotificationImageLoader) target).sessionName,
                            newBitmap,
                            (String) ((NotificationImageLoader) target).source,
                            ((NotificationImageLoader) target).extras,
                            ((NotificationImageLoader) target).context,
                            (String) ((NotificationImageLoader) target).extras.get("session_name"),
                            null);
                    break;
                }
            case 16:
                {
                    // Concatenate contact name to body (title)
                    String bloop = (((AvatarImageTarget) target).title.equals(" @ ")) ? ((AvatarImageTarget) target).body : StringFormatter.builderOf(((AvatarImageTarget) target).body).append(((AvatarImageTarget) target).title).toString();

                    // Convert to circular bitmap
                    Bitmap newBitmap = MyFirebaseMessagingService.makeCircularBitmap((Bitmap) payload);

                    // Builds the same notification as the previous case, but from an
                    // AvatarImageTarget, with its source used uncast and its userId passed as the
                    // last argument.
                    MyFirebaseMessagingService.sendMessageNotification(bloop,
                            ((AvatarImageTarget) target).tag,
                            ((AvatarImageTarget) target).channel,
                            ((AvatarImageTarget) target).sessionName,
                            newBitmap,
                            ((AvatarImageTarget) target).source,
                            ((AvatarImageTarget) target).extras,
                            ((AvatarImageTarget) target).context,
                            (String) ((AvatarImageTarget) target).extras.get("session_name"),
                            ((AvatarImageTarget) target).userId);
                    break;
                }
            case 17:
                {
                    Context context = (Context) target;
                    Logger2.log("MyFirebaseMsgService", "Push token just received from Firebase, sending it to API...");


                    // The payload is the new push token and the target is a Context, used for the
                    // session fallback and the user agent.
                    String FCMTokener = (String) payload;

                    // A null or empty token, or a session without both a SIP address and a domain,
                    // yields "" and nothing is posted.
                    String payloadString = FCMTokener != null && !FCMTokener.equals("") ? createPOSTString(FCMTokener, context) : "";

                    if (!payloadString.equals("")) {
                        Logger2.log("MyFirebaseMsgService", payloadString);

                        // The registration form goes to ApiClient.post with object "push" and
                        // action "create", using the same user agent string as the other API
                        // calls.
                        ApiClient.post("push", "create", payloadString, VolleyUtility.buildUserAgent(context), true);
                    }
                    break;
                }
            case 18:
                {
                    MessageAnimatedStackView selectedView = (MessageAnimatedStackView) target;

                    // Only a view still tracked by the stack is faded. It is removed from views
                    // before the animation starts, so a second request for the same view does
                    // nothing.
                    if (selectedView.views.contains((View) payload)) {
                        selectedView.views.remove((View) payload);
                        // The view fades to transparent over 400 ms. ToolbarFadeListener type 1
                        // receives both the stack and the view for the end of the fade.
                        ToolbarFadeListener listener = new ToolbarFadeListener(selectedView, (View) payload, 1);

                        ((View) payload).animate().setDuration(400).alpha(0.0f).setListener(listener).start();

                    }
                    break;
                }
            case 19:
                {
                    try {
                        // receive the JSONObject
                        JSONObject data = (JSONObject) ((Object[]) payload)[0];

                        // The payload is the socket event's argument array, with the JSON event as
                        // its first element. Any failure below is caught and only printed.
                        Logger2.log("MeetingActivityDebug", "Socket activeSpeakerEvent, payload: " + data);

                        // isActive is true only when the value's text is "1". A missing isActive
                        // key means inactive, while a missing user key throws and is caught.
                        boolean isActive = data.has("isActive") && data.getString("isActive").equals("1");
                        String activeSpeakerAddress = data.getString("user");

                        MeetingAudioHandler audioHandler = MeetingAudioHandler.instance;
                        if (audioHandler != null) {
                            // The audio handler gets the address with every non-digit removed, so
                            // "sip:1001@host" becomes "1001". Digits elsewhere in the address are
                            // kept too.
                            audioHandler.setActiveSpeaker(activeSpeakerAddress.replaceAll("\\D", ""), isActive);
                        }

                        // Unlike the audio handler, the participant lookup uses the full address.
                        MeetingParticipant participant = MeetingActivity.findParticipant(((MeetingActivityHolder) target).activity, activeSpeakerAddress);

                        if (participant != null) {
                            participant.isActiveSpeaker = isActive;
                        }

                        // The speaker listener is skipped in picture-in-picture mode, while the
                        // participant's isActiveSpeaker flag above is still updated.
                        if (participant != null && (((MeetingActivityHolder) target).activity.speakerListener != null) && !((MeetingActivityHolder) target).activity.isInPictureInPictureMode()) {
                            ((MeetingActivityHolder) target).activity.speakerListener.onActiveSpeaker(participant);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case 20:
                {
                    try {
                        // receive the JSONObject
                        JSONObject data = (JSONObject) ((Object[]) payload)[0];

                        Logger2.log("MeetingActivityDebug", "Socket onNewMessage, payload: " + data);

                        // A message that ChatMessage.fromJson cannot build comes back null, and
                        // neither route below receives it.
                        ChatMessage message = ChatMessage.fromJson(((MeetingActivityHolder) target).activity, data);

                        // When the chat fragment is showing and the activity's chat is visible or
                        // open, the message goes straight into the fragment. Otherwise it goes to
                        // the activity's message listener, if one is set.
                        if (ChatFragment.isShowing && (((MeetingActivityHolder) target).activity.isChatVisible || ((MeetingActivityHolder) target).activity.isChatOpen) && (message != null)) {
                            ChatFragment.instance.addMessage(message);
                        } else if (message != null && ((MeetingActivityHolder) target).activity.messageListener != null) {
                            ((MeetingActivityHolder) target).activity.messageListener.onMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case 21:
                {
                    // The payload is the JWT response map. The MeetingActivity being prepared is
                    // reached through the target's g field.
                    HashMap<String, String> jwtResponse = (HashMap<String, String>) payload;

                    // A non-empty response stores the token and cookie on the activity and sets
                    // the cookie for its cookieUrl. The meeting is not loaded on this branch; any
                    // later step belongs to CookieCallback type 0, created with this task.
                    if (!jwtResponse.isEmpty()) {
                        ((MeetingActivity) ((android.support.v4.media.e_2) target).g).jwtToken = jwtResponse.get("jwt");
                        ((MeetingActivity) ((android.support.v4.media.e_2) target).g).jwtCookie = jwtResponse.get("cookie");

                        CookieManager cookieManager = CookieManager.getInstance();
                        String finalJwtCookie = ((MeetingActivity) ((android.support.v4.media.e_2) target).g).jwtCookie;

                        cookieManager.setCookie(((MeetingActivity) ((android.support.v4.media.e_2) target).g).cookieUrl, finalJwtCookie, new CookieCallback(0, this));
                    } else {
                        // Fall back to the values kept in secure preferences
                        MeetingActivity meetingActivity = (MeetingActivity) ((android.support.v4.media.e_2) target).g;
                        // Each value is read through a freshly created encrypted preferences
                        // instance. A failure on either read leaves that value null, and
                        // loadMeeting is still called.
                        String jwtToken;
                        try {
                            jwtToken = SharedPreferencesUtility.getString(SharedPreferencesUtility.createEncryptedPreferences(
                                    meetingActivity.getApplicationContext()), "jwt_key", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jwtToken = null;
                        }
                        meetingActivity.jwtToken = jwtToken;
                        String cookieName = null;
                        try {
                            cookieName = SharedPreferencesUtility.getString(SharedPreferencesUtility.createEncryptedPreferences(
                                    meetingActivity.getApplicationContext()), "cookie_key", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        meetingActivity.jwtCookie = cookieName;

                        MeetingActivity.loadMeeting(meetingActivity);
                    }
                    break;
                }
            case 22:
                {
                    // An image picked in the meeting chat. available() is compared with
                    // ChatFragment.maxGifSize before anything is read.
                    Uri imageUri = (Uri) payload;
                    String base64EncodedBitmap = null;

                    try (InputStream imageStream = ((ChatFragment) target).requireContext().getContentResolver().openInputStream(imageUri)) {
                        // Read file into byte array
                        if (imageStream.available() > ChatFragment.maxGifSize) {
                            // File is larger than what is allowed, display error message
                            ChatFragment.showError(((ChatFragment) target).getString(R.string.server_message));
                            // An oversize file sends "", an open or read failure sends null, and
                            // sendMediaToServer is called in every case with type "gif".
                            base64EncodedBitmap = "";
                        } else {
                            byte[] imageBytes = readAll(imageStream);
                            base64EncodedBitmap = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((ChatFragment) target).sendMediaToServer(imageUri, base64EncodedBitmap, "gif");
                    break;
                }
            // Raises the socket's own "error" event with an EngineIOException. The payload must be
            // the engine.io Socket.
            case 23:
                ((Socket) payload).emit("error", new EngineIOException("No transports available"));
                break;
            case 24:
                {
                    Socket socket = (Socket) payload;
                    // The socket runs its own close handling first; only then is its transport
                    // asked to close, through EventThread.
                    socket.emit(Socket.EVENT_CLOSE, "forced close", null);
                    Logger.getLogger(Socket.class.getName()).fine("socket closing - telling transport to close");
                    // The served socket keeps its transport to itself; its close() closes it.
                    EventThread.exec(socket::close);
                    break;
                }
            // Sends an array of packets on the target Transport. A transport that is not writable
            // throws, and a send failure is rethrown wrapped in a new RuntimeException, so both
            // errors escape run().
            case 25:
                // Try to send packet (if open)
                if (!((Transport) target).writable) {
                    throw new RuntimeException("Transport not open");
                }
                try {
                    // Write packet to output
                    ((Transport) target).send(((Packet[]) payload));
                } catch (final RuntimeException packetException) {
                    throw new RuntimeException(packetException);
                }
                break;
            case 26:
                // The served transport sets its paused state itself before this runs.
                Logger.getLogger(Polling.class.getName()).fine("paused");
                ((Runnable) ((TaskRunnable) target).payload).run();
                break;
            case 27:
                {
                    // Setup "pause" function for the transport
                    final Polling y;
                    final Runnable onPause;
                    // The pause callback takes this task as its target and the transport as its
                    // payload, which matches the first constructor. Type 26 then runs this task's
                    // payload as the Runnable to call once paused. So a type 27 task needs a
                    // Polling transport as target and a Runnable as payload.
                    onPause = new TaskRunnable(this, 26, ((Polling) target));
                    y = (Polling) target;
                    // The served transport marks itself paused, waits for "pollComplete" while
                    // polling and for "drain" while writing, then runs the callback (at once when
                    // neither applies).
                    y.pause(onPause);
                    break;
                }
            // Marks the Polling transport in the payload writable again and emits "drain", so
            // listeners waiting for a write to finish can proceed.
            case 28:
                ((Polling) payload).writable = true;
                ((Polling) payload).emit("drain");
                break;
            // Every type not listed above, including negative values, lands here. It needs a
            // PollingXHR target and an Object[] payload.
            default:
                ((PollingXHR) target).emit("responseHeaders", ((Object[]) payload)[0]);
                break;
        }
    }

    /**
     * Handles a chat socket "newMessage" event for the conversation screen. The target is a
     * ChatCallback and the payload holds the message JSON first. Messages are deduplicated by id
     * through the shared processedMessageIds map and a ChatSession is built. When a MessageQueue
     * is active, a ChatMessage is also built and either shown as media or passed to the activity.
     * Unless a media message returns early, every message, new or repeated, then reaches
     * onSocketMessage.
     */
    private void handleNewMessage() {
        ChatMessage messageHandler;
        String encodedText = "";

        // make sure user is allowed to have chat
        if (!UserSession.isChatEnabled(((ChatCallback) target).activity)) {
            Logger2.log("Firebase", "User chat disabled, skipping notification");
            return;
        }

        Logger2.log("ChatAndSmsDetailsBubbleActivity", "socket newMessage");
        JSONObject object = (JSONObject) ((Object[]) payload)[0];
        // The null check only guards the log. A null first argument throws at getString and is
        // caught below, which skips all handling, including onSocketMessage.
        if (object != null) {
            Logger2.log("Socket newMessage", object.toString());
        }
        try {
            // check to see if this message id already exists in the hashmap
            String messageId;
            messageId = object.getString("id");
            HashMap<String, Boolean> messageMap = MyFirebaseMessagingService.processedMessageIds;
            // The id is recorded before anything else is done. A message whose handling fails
            // later still counts as seen, and the same id is skipped if it arrives again.
            if (!messageMap.containsKey(messageId)) {
                Logger2.log("Firebase", "MessageMap does not contain this ID. continuing.");
                //add this message id to the hashmap
                messageMap.put(messageId, true);

                String sessionId;
                // from_uid
                String fromUid = object.getString("from_uid");
                String curUserUD = UserSession.getUser() + "@" + UserSession.getDomain();

                // The session key is the other party: the recipient for messages this user sent,
                // otherwise the sender. When that value is empty, the sender's number is used.
                if (fromUid.equals(curUserUD)) {
                    sessionId = object.getString("term_uid");
                } else {
                    sessionId = object.getString("from_uid");
                }

                if ("".equals(sessionId)) {
                    sessionId = object.getString("from_num");
                }

                ArrayList<String> participants = new ArrayList<>();
                String rawParticipantsList = "";
                String cleanedParticipantsList = "";
                // Uses the same cleaning as the conversation list. rawParticipantsList keeps the
                // uncleaned text because setParticipants receives it below.
                if (object.has("participants") && !object.getString("participants").equalsIgnoreCase("null")) {
                    rawParticipantsList = object.getString("participants");
                    cleanedParticipantsList = rawParticipantsList
                            .replaceAll("\\\\", "")
                            .replaceAll("^\"|\"$", "")
                            .replaceAll("\\[", "")
                            .replaceAll("\\]", "");
                }

                StringTokenizer stringTokenizer = new StringTokenizer(cleanedParticipantsList, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    participants.add(stringTokenizer.nextToken());
                }

                // Optional keys fall back: remote to the computed sessionId, smsani to the
                // activity's smsAni, and session_type to "". The muted flag is always "".
                ChatSession session = new ChatSession(
                        object.getString("session_id"),//String conversationId,
                        object.has("remote") ? object.getString("remote") : sessionId,//String remoteParty,
                        object.has("smsani") ? object.getString("smsani") : ((ChatCallback) target).activity.smsAni,//String sms ani,
                        object.getString("timestamp"),//String lastTimestamp,
                        object.getString("text"),//String lastMessage,
                        object.getString("from_uid"),//String lastSender,
                        object.getString("status"),//String lastStatus,
                        "",// String muted flag,
                        participants,//ArrayList<String> participants,
                        object.has("session_type") ? object.getString("session_type") : ""// String session type

                );
                if (object.has("session_name") && !object.getString("session_name").equals("")) {
                    session.sessionName = (object.getString("session_name"));
                    ((ChatCallback) target).activity.toolbar.setTitle(object.getString("session_name"));
                }

                Logger2.log("uc-mesg return", object.toString());
                // A message not sent by the current user marks the session unread. The current
                // user's own messages keep the status from the JSON.
                if (!object.getString("from_uid").equals(UserSession.getUser() + "@" + UserSession.getDomain())) {
                    session.status = "unread";
                }

                try {
                    byte[] bytes;
                    bytes = object.getString("text").getBytes();
                    encodedText = new String(bytes, StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger2.log("Decoded utf8", encodedText);

                // Without an active MessageQueue no ChatMessage is built and nothing is shown, but
                // onSocketMessage below still runs.
                if (MessageQueue.activeQueue != null) {
                    Logger2.log("Test Node newMessage", object.toString());
                    messageHandler = new ChatMessage(
                            object.getString("timestamp"), object.getString("type"), object.getString("text"),
                            object.getString("from_uid"), object.getString("from_num"), object.getString("session_id"), object.getString("id"));
                    messageHandler.setParticipants(rawParticipantsList);
                    if (object.getString("type").equals("chat-name-change")) {
                        messageHandler.newSessionName = object.getString("text");
                    }
                    // The removal text is searched for the current user name as a whole token,
                    // bounded by non-alphanumeric characters. User "10" matches "removed 10," but
                    // not "removed 1001". A match leaves the conversation through onBackPressed.
                    if (object.getString("type").equals("chat-participant-remove-notification")) {
                        String afctoCurrUser = object.getString("text");
                        String user = UserSession.getUser();
                        if (Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(user) + "(?![0-9A-Za-z])").matcher(afctoCurrUser).find()) {
                            ((ChatCallback) target).activity.onBackPressed();
                        }
                    }
                    if (object.has("smsani")) {
                        messageHandler.smsAni = object.getString("smsani");
                    }
                    // chat-media and mms messages take the media path. A media_type that contains
                    // neither "image" nor "video" keeps the ChatMessage's default flags.
                    if (object.getString("type").equals("chat-media") || object.getString("type").equals("mms")) {
                        // Message is media message, not plain text
                        String mime = object.getString("media_type");
                        if (mime.contains("image")) {
                            messageHandler.isImage = true;
                            messageHandler.isVideo = false;
                            messageHandler.isGif = mime.contains("gif");
                        } else if (mime.contains("video")) {
                            Logger2.log("Video received from node", object.toString());
                            messageHandler.isVideo = true;
                            messageHandler.isImage = false;
                            messageHandler.isGif = false;
                        }
                        // The extension is everything after the first '/', with "jpg" turned into
                        // "jpeg": "image/jpg" gives "jpeg" and "video/mp4" gives "mp4". A type
                        // without '/' keeps the whole string, because indexOf returns -1.
                        messageHandler.mediaExtension = mime.substring(mime.indexOf("/") + 1).replaceAll("jpg", "jpeg");
                        // Media messages are handed to the activity, nothing else is done here
                        ((ChatCallback) target).activity.mediaMessage = messageHandler;
                        ChatAndSmsDetailsBubbleActivity.showMediaMessage(((ChatCallback) target).activity, ((ChatCallback) target).activity.mediaMessage);
                        return;
                    }

                    ((ChatCallback) target).activity.handleNewMessage(messageHandler);
                    // Plain messages are handed to the activity first, and only then is a chat
                    // update requested.
                    ChatAndSmsDetailsBubbleActivity.requestChatUpdate();
                }
            } else {
                Logger2.log("Firebase", "MessageMap contains this ID. skipping.");
            }


            // Runs for duplicate ids too. Only the media branch returns before reaching it.
            ChatAndSmsDetailsBubbleActivity.onSocketMessage(((ChatCallback) target).activity, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Logs the array object's default toString rather than its elements. A payload that is
            // not an Object[] is caught here.
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Socket onNewMessage" + ((Object[]) payload).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the disconnect. A payload that cannot be cast to Object[] is caught and printed
     * instead.
     */
    private void handleDisconnect() {
        try {
            Logger2.log("ChatAndSmsDetailsBubbleActivity", "Socket onDisconnect" + ((Object[]) payload).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GIF from the bubble activity. available() is checked against the SMS or chat video
     * limit, depending on isSms, and then the whole stream is read and Base64-encoded. An oversize
     * file shows a snackbar and sends "", a failure sends null, and sendMediaToServer is always
     * called with type "gif".
     */
    private void encodeAndSendGif() {
        Uri gifUri = (Uri) payload;
        String encodedBitmap = "";
        try (InputStream gifStream = ((ChatAndSmsDetailsBubbleActivity) target).getContentResolver().openInputStream(gifUri)) {
            // Read file into byte array
            if ((((ChatAndSmsDetailsBubbleActivity) target).isSms && gifStream.available() > ChatAndSmsDetailsBubbleActivity.smsVideoLimit) ||
                    (!((ChatAndSmsDetailsBubbleActivity) target).isSms && gifStream.available() > ChatAndSmsDetailsBubbleActivity.videoLimit)) {
                // File is larger than what is allowed, display error message
                ((ChatAndSmsDetailsBubbleActivity) target).showSnackbar(((ChatAndSmsDetailsBubbleActivity) target).getString(R.string.server_message));
            } else {
                byte[] gifBytes = readAll(gifStream);
                encodedBitmap = Base64.encodeToString(gifBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            encodedBitmap = null;
        }

        ((ChatAndSmsDetailsBubbleActivity) target).sendMediaToServer((Uri) payload, encodedBitmap, "gif");
    }

    private void logConnectError() {
        try {
            // Uses the first error argument's text, or "null" when the argument array is null or
            // empty.
            String error = ((Object[]) payload != null && ((Object[]) payload).length > 0) ? ((Object[]) payload)[0].toString() : "null";

            Logger2.log("ChatAndSmsDetailsBubbleActivity", "socket Error connecting, error: " + error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces ContactCallEntry.onlineUsers with a new map built from the JSON array of online
     * addresses, each mapped to true. It then updates availability per address on the activity and
     * posts a type 4 task to the UI thread to publish the map. An address listed twice is stored
     * once.
     */
    private void applyPresenceList() {
        try {
            JSONArray onlineUsers = (JSONArray) ((Object[]) payload)[0];
            HashMap<String, Boolean> onlineUsersMap = new HashMap<>();
            for (int x = 0; x < onlineUsers.length(); x++) {
                onlineUsersMap.put(onlineUsers.get(x).toString(), true);
            }
            ContactCallEntry.onlineUsers = onlineUsersMap;

            for (String aor : onlineUsersMap.keySet()) {
                if (aor != null) {
                    if (onlineUsersMap.containsKey(aor)) {
                        ChatAndSmsDetailsBubbleActivity.updateContactAvailability(((ChatCallback) target).activity, aor, onlineUsersMap.get(aor));
                    }
                }
            }

            ((ChatCallback) target).activity.runOnUiThread(new TaskRunnable(this, 4, onlineUsersMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a single presence change. Events without aor_user are ignored. Otherwise the
     * contact's presence is updated on the activity, and an e_2 task of type 12 carrying the
     * address and status is posted to the UI thread.
     */
    private void handlePresenceUpdate() {
        try {
            JSONObject data = (JSONObject) ((Object[]) payload)[0];

            if (data.has("aor_user")) {
                String aor = data.getString("aor_user");
                String status = data.getString("presence");
                ChatAndSmsDetailsBubbleActivity.updateContactPresence(((ChatCallback) target).activity, aor, status);

                ((ChatCallback) target).activity.runOnUiThread(new android.support.v4.media.e_2(this, aor, status, 12));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the greeting WAV from the app data folder as a multipart POST to the session's base
     * URL, with the next greeting index and an optional script. The body is built with OkHttp's
     * MultipartBody under a random boundary and written over an HttpsURLConnection. A
     * FragmentUiTask of type 1 is posted afterwards, whether the upload worked or not.
     */
    private void uploadGreeting() {
        final GreetingFragmentHost sourceFragment = (GreetingFragmentHost) target;
        Context context = ((GreetingFragmentHost) target).fragment.getContext();
        String script = (String) payload;
        int sampleRate = 8000, encoding = AudioFormat.ENCODING_PCM_16BIT, channels = AudioFormat.CHANNEL_IN_MONO;
        AudioRecord.getMinBufferSize(sampleRate, channels, encoding);
        String dataDir = context.getApplicationInfo().dataDir;
        File tempFile;
        File internalFolder = new File(dataDir, "greetings");
        // The folder is created when it is missing. The WAV itself must already exist at
        // greetings/greeting.wav, because the file body reads it only while the request is
        // written.
        if (!internalFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            internalFolder.mkdirs();
        }

        // WAV file holding the recorded greeting
        String recordedFile = internalFolder.getAbsolutePath() + "/greeting.wav";
        tempFile = new File(recordedFile);

        MediaType headerType; String fileName, fileType; RequestBody fileToSend;
        fileType = "audio/x-wav";
        headerType = MediaType.get(fileType);
        fileName = tempFile.getName();

        String contentType = "multipart/form-data";
        // Build multipart data
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // Build multipart HTTP POST body
        multipartBuilder.addFormDataPart("object", "audio");
        multipartBuilder.addFormDataPart("action", "upload");
        multipartBuilder.addFormDataPart("owner_domain", UserSession.getDomain());
        multipartBuilder.addFormDataPart("owner", UserSession.getUser());
        multipartBuilder.addFormDataPart("type", "greeting");
        multipartBuilder.addFormDataPart("convert", "no");
        // The index is one past CallListCache.greetingIndex, so it is 3 when the cached index is
        // 2.
        multipartBuilder.addFormDataPart("index", "" + (CallListCache.greetingIndex + 1));
        // A null or empty script leaves the script field out of the form entirely.
        if (script != null && script.length() != 0) {
            multipartBuilder.addFormDataPart("script", script);
        }
        // Build file request body
        fileToSend = RequestBody.create(tempFile, headerType);
        multipartBuilder.addFormDataPart("file", fileName, fileToSend);

        // Generate a random boundary marker
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        int boundaryLength = rand.nextInt(11) + 30; // Get a random number between 30 and 40
        for (int i = 0; i < boundaryLength; i++) {
            sb.append(BOUNDARY_CHARS.charAt(rand.nextInt(BOUNDARY_CHARS.length())));
        }

        String boundary = sb.toString();
        List<String> tempPartList = new ArrayList<>(2);
        // The boundary goes into the Content-Type header as a parameter, as in
        // "multipart/form-data; boundary=" followed by the random text. The body below must be
        // written with the same text.
        String boundaryPart = "boundary=" + boundary;
        tempPartList.add(boundaryPart);
        String[] tempParts = new String[tempPartList.size()];
        tempPartList.toArray(tempParts);

        // contentType is a fixed string here. A blank or unparsable type would throw before any
        // request is made.
        MimeValidator.checkNotBlank(contentType);
        if (MediaType.parse(contentType.toLowerCase(Locale.ROOT)) == null) {
            throw new IllegalArgumentException("MIME type may not contain reserved characters");
        }
        MediaType mediaType = MediaType.get(contentType + "; " + String.join("; ", tempParts));
        List partList;
        // The builder's parts are copied into a second MultipartBody created with the chosen
        // boundary. A body taken straight from the builder would carry the builder's own boundary
        // instead.
        if (multipartBuilder.build().parts() != null) {
            partList = new ArrayList<>(multipartBuilder.build().parts());
        } else {
            partList = Collections.emptyList();
        }
        // The body's own media type is plain multipart/form-data. The header sent below takes its
        // boundary from mediaType.
        MultipartBody requestBodyFinal = new MultipartBody(ByteString.encodeUtf8(boundary), MediaType.get(contentType), partList);
        Iterator partIterator = requestBodyFinal.parts().iterator();
        // The content length is the sum of the parts' own lengths plus the framing bytes around
        // them. For example, parts of 5 and 16000 bytes plus 700 framing bytes
        // give 16705. If any part reports a negative length, or that pass throws, the value
        // stays -1 and "-1" is sent as the header.
        long leng = -1;
        long rawLength = 0;

        // The length stays -1 when any part cannot report its own length
        while (true) {
            if (!partIterator.hasNext()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // The served body counts its parts and framing itself.
                    leng = requestBodyFinal.contentLength();
                } catch (IOException e) {
                    // Length stays unknown
                }
                break;
            }
            long length = partLength((MultipartBody.Part) partIterator.next());
            if (length < 0) {
                break;
            }
            rawLength += length;
        }

        // The header value is the decimal text of leng, so it is "-1" when the length is unknown.
        String contentLength = leng + "";
        String rawContentType = mediaType.toString();

        String urlString = UserSession.instance.baseUrl;
        String appName = VolleyUtility.buildUserAgent(context);

        try {
            URL url = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // The bearer token is the value of ApiClient.accessToken at the moment of the call.
            conn.setRequestProperty("Authorization", "Bearer " + ApiClient.accessToken);
            conn.setRequestProperty("User-Agent", appName);
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.addRequestProperty("Content-length", contentLength);
            conn.addRequestProperty("Content-Type", rawContentType);
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(20 * 1000);
            // How many milliseconds we can stay inactive before giving up on establishing the connection
            conn.setDoInput(true); // so we get a response
            conn.setDoOutput(true);  // so we can post data
            conn.setRequestMethod("POST");

            // The body is written through an Okio buffered sink over the connection's output
            // stream and flushed before the stream is closed.
            OutputStream outputStream = conn.getOutputStream();
            BufferedSink bStream;
            bStream = Okio.buffer(Okio.sink(conn.getOutputStream()));
            requestBodyFinal.writeTo(bStream);
            bStream.flush();
            outputStream.close();

            conn.connect();

            // Only a 200 response is parsed through ApiClient.parseResponse. Other status codes
            // end the upload without any message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ApiClient.parseResponse(conn.getInputStream());
            }
        } catch (Exception e) {
            // Any failure, including a missing WAV file, is logged with the URL and not rethrown,
            // so the UI task below still runs.
            Logger2.logError("ApiManager", "multipart post error " + e + "(" + urlString + ")");
        }

        // The UI task is posted only while the fragment is attached to an activity.
        if (sourceFragment.fragment.getActivity() != null) {
            sourceFragment.fragment.getActivity().runOnUiThread(new FragmentUiTask(1, this));
        }
    }

    /** Length of one multipart part's body, -1 when it cannot tell. */
    private static long partLength(MultipartBody.Part part) {
        try {
            return part.body().contentLength();
        } catch (IOException e) {
            return -1;
        }
    }

    private void loadJwtWebView() {
        HashMap<String, String> jwtResponse = (HashMap<String, String>) payload;

        Logger2.log("IFrameFragment", "Jwt response: " + jwtResponse);

        // An empty response leaves the WebView untouched. The cookie text must contain '=', and
        // anything from ';' on is dropped: "sid=abc; Path=/" gives key "sid" and value "abc".
        if (!jwtResponse.isEmpty()){
            String jwtToken = jwtResponse.get("jwt");
            String cookieResponse = jwtResponse.get("cookie");
            // Remove cookie attributes
            String cookieName = (cookieResponse != null) ? (cookieResponse.indexOf(";") >= 0 ? cookieResponse.substring(0, cookieResponse.indexOf(";")) : cookieResponse) : null;
            String cookieValue = cookieName != null ? cookieName.substring(cookieName.indexOf("=") + 1) : null;
            String cookieKey = cookieName != null ? cookieName.substring(0, cookieName.indexOf("=")) : null;

            // allow js in webview
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.setInitialScale(1);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setJavaScriptEnabled(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setAllowFileAccessFromFileURLs(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setAllowFileAccess(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setAllowContentAccess(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setDomStorageEnabled(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setDatabaseEnabled(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setOffscreenPreRaster(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setUseWideViewPort(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setLoadWithOverviewMode(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setDisplayZoomControls(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setBuiltInZoomControls(true);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.getSettings().setSupportZoom(false);
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.setWebViewClient(new MeetingWebViewClient(0, (IFrameFragment) ((android.support.v4.media.e_2) target).g));
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.setWebChromeClient(new WebViewChromeClient(0, (IFrameFragment) ((android.support.v4.media.e_2) target).g));

            // A missing iframeUrl becomes "", and loadUrl is still called with the result.
            String iframeURL = (UserSession.instance.iframeUrl == null) ? "" : UserSession.instance.iframeUrl;
            // Placeholders are replaced as regular expressions in this order: JWT_TOKEN, then
            // COOKIE_NAME, then COOKIE. COOKIE_NAME must come before COOKIE, or its first six
            // letters would be replaced too. Brackets and parentheses are stripped last, so
            // "{JWT_TOKEN}" ends as the bare token. A '$' or '\' in a replacement value is read as
            // a group reference.
            String extractedIframeURL = iframeURL
                    .replaceAll("JWT_TOKEN", jwtToken)
                    .replaceAll("COOKIE_NAME", cookieKey)
                    .replaceAll("COOKIE", cookieValue)
                    .replaceAll("[\\[\\](){}]", "");

            // Load the webview
            ((IFrameFragment) ((android.support.v4.media.e_2) target).g).webView.loadUrl(extractedIframeURL);
        }
    }

    /**
     * The whole stream is read before the size check. SMS and chat conversations have different
     * limits. An oversize file sends "", a failure sends null, and the send path is always
     * called.
     */
    private void sendGifFromFragment() {
        Uri gifUri = (Uri) payload;
        String encodedGif = "";
        try (InputStream gifStream = ((ChatAndSMSDetailsFragment) target).getContext().getContentResolver().openInputStream(gifUri)) {
            // Read file into byte array
            byte[] gifBytes = readAll(gifStream);
            int gif_size = gifBytes.length;

            Logger2.log("ChatAndSMSDetailsFrag", "Original GIF size: " + gif_size);

            // smsMode selects max_server_media_bandwidth, and chat uses max_media_bandwidth. Both
            // are compared with the real byte count read.
            if ((((ChatAndSMSDetailsFragment) target).smsMode && gif_size > ChatAndSMSDetailsFragment.max_server_media_bandwidth) ||
                    (!((ChatAndSMSDetailsFragment) target).smsMode && gif_size > ChatAndSMSDetailsFragment.max_media_bandwidth))

            {
                Logger2.log("ChatAndSMSDetailsFrag", "GIF is too large to be sent");
                // File is larger than what is allowed, display error message
                ((ChatAndSMSDetailsFragment) target).requireActivity().runOnUiThread(() -> ((LinphoneActivity) ((ChatAndSMSDetailsFragment) target).requireActivity()).showMessage(-1, ((ChatAndSMSDetailsFragment) target).getString(R.string.server_message)));
            } else {
                Logger2.log("ChatAndSMSDetailsFrag", "GIF being sent with size: " + gif_size);
                encodedGif = android.util.Base64.encodeToString(gifBytes, android.util.Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            encodedGif = null;
        }

        ((ChatAndSMSDetailsFragment) target).sendVideo((Uri) payload, encodedGif, "gif");
    }

    /**
     * Builds a form string with one priority[i]=type pair per rule, in list order, and posts it to
     * the base URL. Two rules of types A and B give "...&priority[0]=A&priority[1]=B". The rules
     * are reloaded in finally, whether or not the post succeeded.
     */
    private void reorderAnsweringRules() {
        String baseUrl = UserSession.instance.baseUrl;
        String getCallRulesString = "object=belneno&action=reorder" + "&domain=" + UserSession.getDomain() + "&user=" + UserSession.getUser();

        int callRuleCount = 0;
        // The payload must be an ArrayList of ConfirmationOption. An empty list sends the form
        // with no priority fields.
        for (ConfirmationOption rule : (ArrayList<ConfirmationOption>) payload) {
            getCallRulesString += "&priority[" + callRuleCount + "]=" + rule.type;
            callRuleCount++;
        }
        Log.d("AnsweringRuleHelper", "doInBackground: API CALL: " + getCallRulesString);
        try {
            ApiClient.postForm(baseUrl, getCallRulesString, new RequestOptions(-1, 4), VolleyUtility.buildUserAgent(((AnsweringRuleHelper) target).application.getApplicationContext()));
        }
        catch(Exception e) {
            e.printStackTrace();
            System.err.println(R.string.response_parser_error);
        } finally {
            ((AnsweringRuleHelper) target).loadAnsweringRules();
        }
    }

    /**
     * Asks the API for its version and stores apiversion in the session when the reply has it.
     * deviceInfo is set afterwards even when the request failed, so UserSession.instance must
     * exist before this runs.
     */
    private void fetchApiVersion() {
        Context context = (Context) payload;

        try {
            JSONObject jsonObject = ApiClient.postForJson("version", "version", "", VolleyUtility.buildUserAgent(context), true);

            if (jsonObject.has("apiversion")) {
                UserSession.instance.apiVersion = jsonObject.getString("apiversion");
                Logger2.log("API Version", UserSession.instance.apiVersion);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        UserSession.instance.deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo(context);
    }

    /**
     * Requests one page of a session's messages, newest first, from the base URL. The context
     * comes from the active details fragment when it has one, otherwise from the bubble activity,
     * and nothing is sent when neither exists. The MessageQueue target supplies the offset and is
     * passed as each of the last three arguments.
     */
    private void fetchMessageHistory() {
        Context context = ((ChatAndSMSDetailsFragment.activeFragment != null) &&
                (ChatAndSMSDetailsFragment.activeFragment.getContext() != null)) ?
                ChatAndSMSDetailsFragment.activeFragment.getContext() :
                ChatAndSmsDetailsBubbleActivity.instance;

        if (context != null) {
            String urlString = UserSession.instance.baseUrl;

            // The first page holds 50 entries, later pages 100
            HashMap<String, String> params = new HashMap<>();
            params.put("object", "message");
            params.put("action", "read");
            params.put("format", "json");
            params.put("domain", UserSession.getDomain());
            params.put("user", UserSession.getUser());
            params.put("session_id", (String) payload);
            params.put("order", "timestamp desc");
            // With offset 0 the request asks for 50 rows starting at 0. With offset 50 it asks for
            // 100 rows starting at 50.
            params.put("limit", Integer.toString(((MessageQueue) target).offset == 0 ? 50 : 100));
            params.put("start", Integer.toString(((MessageQueue) target).offset));

            Logger2.log("Volley message params", params.toString());
            VolleyUtility.sendRequest(context, urlString, params, (MessageQueue) target, (MessageQueue) target, (MessageQueue) target);
        }
    }

    /**
     * Builds the push-registration form, first loading a missing session through
     * CallEventLogger.loadSession. The SIP address and the domain must both be non-empty,
     * otherwise "" is returned and the caller posts nothing. With address A, domain D and token T,
     * the form starts "device=sip:A@D&user=" and ends "&device_token=T&network=firebase".
     */
    private String createPOSTString(String token, Context context) {

        String rv = "";

        if (UserSession.instance == null)
            UserSession.instance = CallEventLogger.loadSession(context);

        if (!"".equals(UserSession.instance.sipAddress) && !"".equals(UserSession.instance.sipDomain))
            rv = "device=" + "sip:" + UserSession.instance.sipAddress + "@" + UserSession.instance.sipDomain
                    + "&user=" + UserSession.getUser() + "&domain=" + UserSession.getDomain()
                    + "&device_token=" + token
                    + "&network=firebase";

        return rv;
    }

    /** The whole stream: a single read may return fewer bytes than available() announced. */
    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 8 KiB chunks until read returns -1. The whole stream is held in memory, and
        // closing the stream is left to the caller's try-with-resources.
        byte[] chunk = new byte[8192];
        int read;
        while ((read = stream.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
