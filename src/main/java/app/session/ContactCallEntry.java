package app.session;

import android.content.Context;

import com.lanralin.snapmobileandroid.objects.ContactCache;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A contact of the user's domain on the server, and the static lists the screens share: the
 * server contacts (callEntries, also reached as entries, contacts and primaryEntries), favorites,
 * device contacts (localEntries, secondaryEntries), chat availability and a number index.
 */
public class ContactCallEntry extends Contact implements StringCallback, ErrorCallback, ResponseCallback {
    private static final long serialVersionUID = 1L;

    /** Server contacts of the domain, as the last contact read returned them. */
    public static final ArrayList callEntries = new ArrayList<>();
    public static final ArrayList entries = callEntries;
    public static final ArrayList contacts = callEntries;
    public static final ArrayList primaryEntries = callEntries;
    /** Device contacts, shown beside the server ones. */
    public static final ArrayList localEntries = PhoneContact.contacts;
    public static final ArrayList secondaryEntries = PhoneContact.contacts;
    /** Contacts of other domains the user may reach (filled by screens that load them). */
    public static final ArrayList serverEntries = new ArrayList<>();
    public static final ArrayList favorites = new ArrayList<>();
    /** Contacts made from the call history rows. */
    public static final ArrayList callHistory = new ArrayList<>();
    /** Server contacts by user (extension). */
    public static HashMap entryMap = new HashMap<>();
    /** Users available for chat, from the node socket. */
    public static HashMap onlineUsers = new HashMap<>();
    public static ContactCache cache = new ContactCache();
    /** Paging of the contact list. */
    public static int offset;
    public static int totalCount;
    private static ContactCallEntry instance;

    /** The user (extension) of the contact on the server. */
    public String user = "";
    public ArrayList emails = new ArrayList();
    public boolean available;
    public boolean chatEnabled;
    /** Call-center queue status of the agent. */
    public int queueStatus = -1;
    public String presence = "";

    public ContactCallEntry() {
    }

    /** The entry that loads the server contacts. */
    public static ContactCallEntry getInstance() {
        if (instance == null) {
            instance = new ContactCallEntry();
        }
        return instance;
    }

    public void setAvatarUrl(String url) {
        this.photoUrl = url == null ? "" : url;
    }

    public void setPresence(String presence) {
        this.presence = presence == null ? "" : presence;
    }

    @Override
    public String getExtension() {
        return user != null && !user.isEmpty() ? user : extension;
    }

    @Override
    public String getNumber() {
        if (user != null && !user.isEmpty()) {
            return user;
        }
        return super.getNumber();
    }

    @Override
    public String getEmail() {
        if ((email == null || email.isEmpty()) && emails != null && !emails.isEmpty() && emails.get(0) != null) {
            return emails.get(0).toString();
        }
        return email;
    }

    /**
     * Reads the server contacts of the user's domain (object=contact, action=read) and replaces
     * callEntries and the number index with them.
     */
    public void refreshContacts(Context context, String deviceId) {
        if (context == null || UserSession.instance == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "contact");
        params.put("action", "read");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("includeDomain", "yes");
        params.put("format", "json");
        Logger2.log("ContactCallEntry", "refreshContacts for device " + deviceId);
        VolleyUtility.sendRequestSimple(context, UserSession.instance.baseUrl, params, this, this, this);
    }

    /** One server contact of the contact read answer. */
    public static ContactCallEntry fromJson(JSONObject json) {
        ContactCallEntry entry = new ContactCallEntry();
        entry.id = json.optString("contact_id", "");
        entry.firstName = json.optString("first_name", "");
        entry.lastName = json.optString("last_name", "");
        entry.user = json.optString("user", "");
        entry.extension = entry.user;
        entry.primaryPhone = json.optString("work_phone", "");
        entry.mobilePhone = json.optString("cell_phone", "");
        entry.homePhone = json.optString("home_phone", "");
        entry.fax = json.optString("fax", "");
        entry.email = json.optString("email", "");
        entry.company = json.optString("group", "");
        entry.presence = json.optString("presence", "");
        if (!entry.email.isEmpty()) {
            entry.emails.add(entry.email);
        }
        entry.isFavorite = "yes".equalsIgnoreCase(json.optString("favorite", "no"));
        entry.chatEnabled = !"no".equalsIgnoreCase(json.optString("chat_enabled", "yes"));
        entry.available = onlineUsers.containsKey(entry.user);
        entry.address = "sip:" + entry.user + "@" + json.optString("domain", UserSession.getDomain());
        return entry;
    }

    @Override
    public void onResult(int requestCode, Object extra, String response) {
        try {
            JSONArray array = new JSONArray(response);
            ArrayList<ContactCallEntry> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (json.optString("user", "").equals(UserSession.getUser())) {
                    continue;
                }
                loaded.add(fromJson(json));
            }
            synchronized (callEntries) {
                callEntries.clear();
                callEntries.addAll(loaded);
                entryMap = new HashMap<>();
                ContactCache index = new ContactCache();
                favorites.clear();
                for (ContactCallEntry entry : loaded) {
                    entryMap.put(entry.user, entry);
                    for (String n : new String[]{entry.user, entry.primaryPhone, entry.mobilePhone, entry.homePhone}) {
                        if (n != null && !n.isEmpty() && !index.contains(n)) {
                            index.insert(n, entry);
                        }
                    }
                    if (entry.isFavorite) {
                        favorites.add(entry);
                    }
                }
                cache = index;
                totalCount = loaded.size();
                offset = loaded.size();
            }
            Logger2.log("ContactCallEntry", "server contacts: " + loaded.size());
        } catch (Exception e) {
            Logger2.logError("ContactCallEntry", "contact read answer not understood: " + e.getMessage());
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode, Object extra) {
        Logger2.logError("ContactCallEntry", "contact read failed: " + (error == null ? "" : error.getMessage()));
    }

    @Override
    public void onResponse(NetworkResponse response, int requestCode, Object extra) {
    }
}
