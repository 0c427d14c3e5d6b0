// Stand-in for the backend server (not app code): the server's data, held in memory and seeded
// from a data file (backend-seed.json). Every read of the API answers from here and every write
// changes it; a test may also seed or inspect it through the public methods.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendState {

    /** Receives the realtime events that writes cause (the socket server forwards them). */
    public interface Events {
        /** An event for every connection of one user ("user@domain"). */
        void toUser(String uid, String event, JsonElement data);

        /** An event for every connection of a domain. */
        void toDomain(String domain, String event, JsonElement data);
    }

    final JsonObject domainInfo;
    final List<JsonObject> clients = new ArrayList<>();
    final List<JsonObject> subscribers = new ArrayList<>();
    final List<JsonObject> ssoTokens = new ArrayList<>();
    final List<JsonObject> uiconfigs = new ArrayList<>();
    final List<JsonObject> smsNumbers = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> cdrs = new ArrayList<>();
    final List<JsonObject> contacts = new ArrayList<>();
    final List<JsonObject> voicemails = new ArrayList<>();
    final List<JsonObject> greetings = new ArrayList<>();
    final List<JsonObject> answerRules = new ArrayList<>();
    final List<JsonObject> dialRules = new ArrayList<>();
    final List<JsonObject> sessions = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> conferences = new ArrayList<>();
    final List<JsonObject> queues = new ArrayList<>();
    final List<JsonObject> agents = new ArrayList<>();
    final List<JsonObject> queuedCalls = new ArrayList<>();
    final List<JsonObject> pushRegistrations = new ArrayList<>();
    final List<JsonObject> activeCalls = new ArrayList<>();
    /** Bytes served under /media/<key>: voicemail and greeting audio, chat media. */
    final Map<String, byte[]> media = new ConcurrentHashMap<>();
    final Map<String, String> mediaTypes = new ConcurrentHashMap<>();

    private final String apiRoot;
    private int counter = 1000;
    Events events;

    /**
     * @param seed     the parsed data file
     * @param apiRoot  "https://host:port", used for media links
     * @param values   placeholder values (${apiHost}, ${socketHost}, ...) of the data file
     */
    BackendState(JsonObject seed, String apiRoot, Map<String, String> values) {
        this.apiRoot = apiRoot;
        JsonObject data = resolve(seed, values).getAsJsonObject();
        domainInfo = data.has("domain") ? data.getAsJsonObject("domain") : new JsonObject();
        load(data, "clients", clients);
        load(data, "subscribers", subscribers);
        load(data, "sso_tokens", ssoTokens);
        load(data, "uiconfig", uiconfigs);
        load(data, "smsnumbers", smsNumbers);
        load(data, "devices", devices);
        load(data, "cdrs", cdrs);
        load(data, "contacts", contacts);
        load(data, "voicemails", voicemails);
        load(data, "greetings", greetings);
        load(data, "answer_rules", answerRules);
        load(data, "dial_rules", dialRules);
        load(data, "sessions", sessions);
        load(data, "messages", messages);
        load(data, "conferences", conferences);
        load(data, "queues", queues);
        load(data, "agents", agents);
        load(data, "queued_calls", queuedCalls);
        for (JsonObject vm : voicemails) {
            if (!vm.has("index")) {
                vm.addProperty("index", "vm" + nextId());
            }
            vm.addProperty("remotepath", mediaUrl("vm/" + vm.get("index").getAsString() + ".wav"));
        }
        for (JsonObject g : greetings) {
            g.addProperty("remotepath", mediaUrl("greeting/" + s(g, "owner") + "-" + s(g, "index") + ".wav"));
        }
    }

    static JsonObject readSeed(String resource) throws IOException {
        InputStream in = BackendState.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("seed resource not found: " + resource);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void load(JsonObject data, String name, List<JsonObject> into) {
        if (data.has(name)) {
            for (JsonElement e : data.getAsJsonArray(name)) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    // ------------------------------------------------------------------ placeholders and time

    private static final Pattern TIME = Pattern.compile("\\$\\{(now|epoch)(?:([+-])(\\d+)([smhd]))?\\}");
    private static final Pattern VALUE = Pattern.compile("\\$\\{([A-Za-z]+)\\}");

    /** Replaces ${now-2h} (UTC "yyyy-MM-dd HH:mm:ss"), ${epoch-2h} (seconds) and ${name} values. */
    static JsonElement resolve(JsonElement e, Map<String, String> values) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), resolve(entry.getValue(), values));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolve(item, values));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String text = e.getAsString();
            Matcher m = TIME.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                long millis = System.currentTimeMillis();
                if (m.group(2) != null) {
                    long amount = Long.parseLong(m.group(3)) * switch (m.group(4)) {
                        case "s" -> 1000L;
                        case "m" -> 60_000L;
                        case "h" -> 3_600_000L;
                        default -> 86_400_000L;
                    };
                    millis += m.group(2).equals("-") ? -amount : amount;
                }
                String value = m.group(1).equals("now") ? format(millis) : Long.toString(millis / 1000);
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            m.appendTail(sb);
            text = sb.toString();
            Matcher v = VALUE.matcher(text);
            sb = new StringBuffer();
            while (v.find()) {
                String value = values.getOrDefault(v.group(1), v.group());
                v.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            v.appendTail(sb);
            return new JsonPrimitive(sb.toString());
        }
        return e.deepCopy();
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        if (text.matches("\\d{9,11}")) {
            return Long.parseLong(text) * 1000L;
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            text = text + " 00:00:00";
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** An end date: a date alone means the end of that day. */
    static long endOf(String text) {
        long t = parseTime(text);
        return text != null && text.trim().length() == 10 ? t + 86_399_999L : t;
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    synchronized String nextId() {
        return Integer.toString(++counter);
    }

    String mediaUrl(String key) {
        return apiRoot + "/media/" + key;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean flag(JsonObject o, String key) {
        String v = s(o, key);
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
    }

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** start/limit paging of an already ordered list. */
    static <T> List<T> page(List<T> list, String start, String limit) {
        int from = Math.max(0, toInt(start == null ? "" : start, 0));
        int count = toInt(limit == null ? "" : limit, Integer.MAX_VALUE);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), (long) from + Math.max(0, count))));
    }

    // ------------------------------------------------------------------ people

    public synchronized String domain() {
        return s(domainInfo, "domain");
    }

    public synchronized JsonObject subscriber(String user, String domain) {
        for (JsonObject sub : subscribers) {
            if (s(sub, "user").equals(user) && (domain == null || domain.isEmpty() || domain.equals("*") || s(sub, "domain").equals(domain))) {
                return sub;
            }
        }
        return null;
    }

    /** A login is "user@domain"; a bare user is accepted when it names one subscriber. */
    public synchronized JsonObject subscriberByLogin(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        int at = login.indexOf('@');
        if (at >= 0) {
            return subscriber(login.substring(0, at), login.substring(at + 1));
        }
        JsonObject found = null;
        for (JsonObject sub : subscribers) {
            if (s(sub, "user").equals(login)) {
                if (found != null) {
                    return null;
                }
                found = sub;
            }
        }
        return found;
    }

    static String uid(JsonObject sub) {
        return s(sub, "user") + "@" + s(sub, "domain");
    }

    static String fullName(JsonObject sub) {
        return (s(sub, "first_name") + " " + s(sub, "last_name")).trim();
    }

    /** The subscriber row as the API shows it (no password). */
    JsonObject subscriberView(JsonObject sub) {
        JsonObject out = sub.deepCopy();
        out.remove("password");
        out.remove("sso_emails");
        out.remove("mfa");
        out.addProperty("login", uid(sub));
        out.addProperty("subscriber_login", uid(sub));
        out.addProperty("subscriber_name", fullName(sub));
        if (!out.has("dial_plan")) {
            out.addProperty("dial_plan", s(domainInfo, "dial_plan"));
        }
        if (!out.has("territory")) {
            out.addProperty("territory", s(domainInfo, "reseller"));
        }
        return out;
    }

    synchronized JsonArray readSubscribers(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String login = r.first("login", "uid");
        String user = r.get("user");
        JsonArray out = new JsonArray();
        if (login != null) {
            // The app sends its API host as the domain of this read, so the login decides.
            JsonObject match = login.contains("@") ? subscriberByLogin(login) : subscriber(login, domain);
            if (match == null) {
                match = subscriberByLogin(login);
            }
            if (match != null && s(match, "domain").equals(s(caller, "domain"))) {
                out.add(subscriberView(match));
            }
            return out;
        }
        for (JsonObject sub : subscribers) {
            if ((user == null || s(sub, "user").equals(user)) && s(sub, "domain").equals(domain)) {
                out.add(subscriberView(sub));
            }
        }
        return out;
    }

    synchronized JsonObject updateSubscriber(ApiRequest r, JsonObject caller) {
        JsonObject sub = subscriber(r.get("user", s(caller, "user")), r.get("domain", s(caller, "domain")));
        if (sub == null) {
            return null;
        }
        for (String key : new String[]{"first_name", "last_name", "email", "message", "vmail_greeting",
                "time_zone", "dial_plan", "vmail_enabled", "srv_code", "language"}) {
            String value = r.get(key);
            if (value != null) {
                sub.addProperty(key, value);
            }
        }
        String password = r.first("password", "new_password");
        if (password != null) {
            sub.addProperty("password", password);
        }
        return subscriberView(sub);
    }

    // ------------------------------------------------------------------ uiconfig, sms numbers, devices

    /**
     * One row per config name: the most specific row (user, then domain, then "*") for the asked
     * domain and user. Without a token only the "*" rows are visible.
     */
    synchronized JsonArray readUiConfig(ApiRequest r, boolean signedIn) {
        String domain = signedIn ? r.get("domain", "*") : "*";
        String user = signedIn ? r.get("user", "*") : "*";
        String name = r.get("config_name", "*");
        Map<String, JsonObject> best = new LinkedHashMap<>();
        Map<String, Integer> rank = new LinkedHashMap<>();
        for (JsonObject row : uiconfigs) {
            String rowDomain = row.has("domain") ? s(row, "domain") : "*";
            String rowUser = row.has("user") ? s(row, "user") : "*";
            if (!rowDomain.equals("*") && !rowDomain.equals(domain)) {
                continue;
            }
            if (!rowUser.equals("*") && !rowUser.equals(user)) {
                continue;
            }
            String configName = s(row, "config_name");
            if (!name.equals("*") && !name.equalsIgnoreCase(configName)) {
                continue;
            }
            int score = (rowDomain.equals("*") ? 0 : 1) + (rowUser.equals("*") ? 0 : 2);
            if (!rank.containsKey(configName) || rank.get(configName) <= score) {
                rank.put(configName, score);
                JsonObject out = new JsonObject();
                out.addProperty("config_name", configName);
                out.addProperty("config_value", s(row, "config_value"));
                out.addProperty("domain", rowDomain);
                out.addProperty("user", rowUser);
                best.put(configName, out);
            }
        }
        JsonArray out = new JsonArray();
        best.values().forEach(out::add);
        return out;
    }

    /** Adds or replaces a uiconfig row (domain/user "*" for all). */
    public synchronized void setUiConfig(String name, String value, String domain, String user) {
        uiconfigs.removeIf(row -> s(row, "config_name").equals(name)
                && (row.has("domain") ? s(row, "domain") : "*").equals(domain)
                && (row.has("user") ? s(row, "user") : "*").equals(user));
        JsonObject row = new JsonObject();
        row.addProperty("config_name", name);
        row.addProperty("config_value", value);
        row.addProperty("domain", domain);
        row.addProperty("user", user);
        uiconfigs.add(row);
    }

    synchronized JsonArray readSmsNumbers(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String dest = r.first("dest", "user");
        JsonArray out = new JsonArray();
        for (JsonObject n : smsNumbers) {
            if (s(n, "domain").equals(domain) && (dest == null || s(n, "dest").equals(dest))) {
                out.add(n.deepCopy());
            }
        }
        return out;
    }

    synchronized JsonArray readDevices(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String user = r.get("user", s(caller, "user"));
        String device = r.get("device");
        boolean registeredOnly = "registered_endpoint".equals(r.get("mode"));
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) {
            if (!s(d, "domain").equals(domain) || !s(d, "user").equals(user)) {
                continue;
            }
            if (device != null && !s(d, "aor").equalsIgnoreCase(device)) {
                continue;
            }
            if (registeredOnly && !flag(d, "registered")) {
                continue;
            }
            out.add(deviceView(d));
        }
        return out;
    }

    private JsonObject deviceView(JsonObject d) {
        JsonObject out = d.deepCopy();
        JsonObject sub = subscriber(s(d, "user"), s(d, "domain"));
        out.addProperty("aor_user", s(d, "user"));
        out.addProperty("subscriber_name", fullName(sub));
        out.addProperty("sub_fullname", fullName(sub));
        out.addProperty("subscriber_domain", s(d, "domain"));
        return out;
    }

    synchronized JsonObject createDevice(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String user = r.get("user", s(caller, "user"));
        String aor = r.get("device");
        if (aor == null || subscriber(user, domain) == null) {
            return null;
        }
        if (!aor.startsWith("sip:")) {
            aor = "sip:" + aor + (aor.contains("@") ? "" : "@" + domain);
        }
        final String target = aor;
        devices.removeIf(d -> s(d, "aor").equalsIgnoreCase(target));
        JsonObject d = new JsonObject();
        d.addProperty("aor", aor);
        d.addProperty("domain", domain);
        d.addProperty("user", user);
        d.addProperty("authentication_key", r.get("authentication_key", Long.toHexString(System.nanoTime())));
        d.addProperty("expires", r.get("expires", "30"));
        d.addProperty("call_processing_rule", r.get("call_processing_rule", ""));
        d.addProperty("registered", false);
        devices.add(d);
        return deviceView(d);
    }

    /** Marks a device as registered or not, as the SIP registrar would (for registered_endpoint reads). */
    public synchronized void setDeviceRegistered(String aor, boolean registered) {
        for (JsonObject d : devices) {
            if (s(d, "aor").equalsIgnoreCase(aor)) {
                d.addProperty("registered", registered);
                d.addProperty("registration_time", now());
            }
        }
    }

    /** Copies of the rows whose field holds value (every row when field is null), for a test to read. */
    private static List<JsonObject> copies(List<JsonObject> rows, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (field == null || s(row, field).equals(value)) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    public synchronized List<JsonObject> devices(String user) {
        return copies(devices, "user", user);
    }

    // ------------------------------------------------------------------ call history

    synchronized JsonArray readCdrs(ApiRequest r, JsonObject caller) {
        String uid = r.get("uid", uid(caller));
        String user = uid.contains("@") ? uid.substring(0, uid.indexOf('@')) : uid;
        String domain = uid.contains("@") ? uid.substring(uid.indexOf('@') + 1) : s(caller, "domain");
        long from = r.get("start_date") == null ? Long.MIN_VALUE : parseTime(r.get("start_date"));
        long to = r.get("end_date") == null ? Long.MAX_VALUE : endOf(r.get("end_date"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cdrs) {
            if (!s(c, "domain").equals(domain)) {
                continue;
            }
            if (!s(c, "orig_sub").equals(user) && !s(c, "term_sub").equals(user)) {
                continue;
            }
            long t = parseTime(s(c, "time_start"));
            if (t < from || t > to) {
                continue;
            }
            rows.add(c);
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(c -> parseTime(s(c, "time_start")));
        rows.sort("true".equals(r.get("is_asc")) ? byTime : byTime.reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : page(rows, r.get("start"), r.get("limit"))) {
            JsonObject row = c.deepCopy();
            row.remove("term_sub");
            out.add(row);
        }
        return out;
    }

    synchronized int deleteCdr(ApiRequest r, JsonObject caller) {
        String id = r.first("cdr_id", "id", "orig_callid", "callid");
        String user = s(caller, "user");
        int before = cdrs.size();
        cdrs.removeIf(c -> (s(c, "cdr_id").equals(id) || s(c, "orig_callid").equals(id))
                && (s(c, "orig_sub").equals(user) || s(c, "term_sub").equals(user)));
        return before - cdrs.size();
    }

    /**
     * Adds a call record as the switch writes one when a call ends. incoming: the other party
     * called user; answered: time_answer is set.
     */
    public synchronized JsonObject addCallRecord(String user, String otherNumber, String otherName, boolean incoming,
                                                 boolean answered, int durationSeconds) {
        JsonObject c = new JsonObject();
        String id = "cdr" + nextId();
        long start = System.currentTimeMillis() - durationSeconds * 1000L;
        c.addProperty("cdr_id", id);
        c.addProperty("orig_callid", id + "@" + domain());
        c.addProperty("domain", domain());
        c.addProperty("time_start", format(start));
        // An answered call always gets an answer time exactly 3 seconds after its start. An
        // unanswered incoming call always gets VMail as its term_to_uri. These are fixed choices
        // rather than what happened on a call, so a record for 60 answered seconds starts 60
        // seconds ago and is answered 57 seconds ago.
        c.addProperty("time_answer", answered ? format(start + 3000) : "0000-00-00 00:00:00");
        c.addProperty("duration", answered ? durationSeconds : 0);
        c.addProperty("term_to_uri", answered || !incoming ? "sip:" + (incoming ? user : otherNumber) + "@" + domain() : "VMail");
        if (incoming) {
            c.addProperty("orig_sub", "");
            c.addProperty("term_sub", user);
            c.addProperty("orig_from_uri", "sip:" + otherNumber + "@" + domain());
            c.addProperty("orig_from_name", otherName);
            c.addProperty("orig_to_user", user);
            c.addProperty("name", otherName);
        } else {
            JsonObject me = subscriber(user, domain());
            c.addProperty("orig_sub", user);
            c.addProperty("term_sub", "");
            c.addProperty("orig_from_uri", "sip:" + user + "@" + domain());
            c.addProperty("orig_from_name", fullName(me));
            c.addProperty("orig_to_user", otherNumber);
            c.addProperty("name", otherName);
        }
        cdrs.add(c);
        return c.deepCopy();
    }

    // ------------------------------------------------------------------ contacts

    /** The user's own contacts, then the domain directory (one entry per other subscriber). */
    synchronized JsonArray readContacts(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String user = r.get("user", s(caller, "user"));
        JsonArray out = new JsonArray();
        for (JsonObject c : contacts) {
            if (s(c, "domain").equals(domain) && s(c, "owner").equals(user)) {
                out.add(contactView(c));
            }
        }
        if (!"no".equalsIgnoreCase(r.get("includeDomain"))) {
            for (JsonObject sub : subscribers) {
                if (!s(sub, "domain").equals(domain) || s(sub, "user").equals(user)) {
                    continue;
                }
                JsonObject c = new JsonObject();
                c.addProperty("contact_id", "dir-" + s(sub, "user"));
                c.addProperty("domain", domain);
                c.addProperty("owner", "*");
                c.addProperty("user", s(sub, "user"));
                c.addProperty("first_name", s(sub, "first_name"));
                c.addProperty("last_name", s(sub, "last_name"));
                c.addProperty("email", s(sub, "email"));
                c.addProperty("work_phone", s(sub, "user"));
                c.addProperty("cell_phone", s(sub, "cell_phone"));
                c.addProperty("presence", s(sub, "presence").isEmpty() ? "closed" : s(sub, "presence"));
                c.addProperty("message", s(sub, "message"));
                c.addProperty("group", s(domainInfo, "description"));
                c.addProperty("favorite", "no");
                c.addProperty("chat_enabled", "yes");
                out.add(c);
            }
        }
        return out;
    }

    private JsonObject contactView(JsonObject c) {
        JsonObject out = c.deepCopy();
        if (!out.has("user")) {
            out.addProperty("user", "");
        }
        return out;
    }

    static final String[] CONTACT_FIELDS = {"first_name", "last_name", "group", "work_phone", "cell_phone",
            "home_phone", "fax", "email", "favorite", "user", "title", "address", "notes", "birthday", "website"};

    synchronized JsonObject createContact(ApiRequest r, JsonObject caller) {
        JsonObject c = new JsonObject();
        c.addProperty("contact_id", "c" + nextId());
        c.addProperty("domain", r.get("domain", s(caller, "domain")));
        c.addProperty("owner", r.get("user", s(caller, "user")));
        for (String key : CONTACT_FIELDS) {
            // "user" of the request names the owner; a contact of the user's own has no extension
            c.addProperty(key, key.equals("user") ? "" : r.get(key, key.equals("favorite") ? "no" : ""));
        }
        contacts.add(c);
        return contactView(c);
    }

    synchronized JsonObject updateContact(ApiRequest r, JsonObject caller) {
        JsonObject c = ownContact(r, caller);
        if (c == null) {
            return null;
        }
        for (String key : CONTACT_FIELDS) {
            String value = key.equals("user") ? null : r.get(key);
            if (value != null) {
                c.addProperty(key, value);
            }
        }
        return contactView(c);
    }

    synchronized boolean deleteContact(ApiRequest r, JsonObject caller) {
        JsonObject c = ownContact(r, caller);
        return c != null && contacts.remove(c);
    }

    private JsonObject ownContact(ApiRequest r, JsonObject caller) {
        String id = r.first("contact_id", "id");
        String user = r.get("user", s(caller, "user"));
        for (JsonObject c : contacts) {
            if (s(c, "contact_id").equals(id) && s(c, "owner").equals(user)) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> contacts(String owner) {
        return copies(contacts, "owner", owner);
    }

    // ------------------------------------------------------------------ voicemail and greetings

    /** Voicemails of a folder as the app reads them: an object keyed by index, newest first. */
    synchronized JsonObject readVoicemails(String user, String domain, String folder, String start, String limit) {
        List<JsonObject> rows = voicemailList(user, domain, folder);
        JsonObject out = new JsonObject();
        for (JsonObject vm : page(rows, start, limit)) {
            JsonObject view = vm.deepCopy();
            view.remove("owner");
            view.remove("domain");
            view.remove("folder");
            out.add(s(vm, "index"), view);
        }
        return out;
    }

    private List<JsonObject> voicemailList(String user, String domain, String folder) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject vm : voicemails) {
            if (s(vm, "owner").equals(user) && s(vm, "domain").equals(domain) && s(vm, "folder").equals(folder)) {
                rows.add(vm);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject vm) -> parseTime(s(vm, "RecordTime"))).reversed());
        return rows;
    }

    synchronized int countVoicemails(String user, String domain, String folder) {
        return voicemailList(user, domain, folder).size();
    }

    private JsonObject voicemail(String user, String domain, String index) {
        for (JsonObject vm : voicemails) {
            if (s(vm, "owner").equals(user) && s(vm, "domain").equals(domain) && s(vm, "index").equals(index)) {
                return vm;
            }
        }
        return null;
    }

    /**
     * update without forward: a new voicemail is saved (vmail/new to vmail/save; save_type may
     * name another folder). update with forward: a copy goes to that user's new folder.
     */
    synchronized JsonObject updateVoicemail(ApiRequest r, JsonObject caller) {
        String user = r.get("owner", s(caller, "user"));
        String domain = r.get("owner_domain", s(caller, "domain"));
        JsonObject vm = voicemail(user, domain, r.get("index", ""));
        if (vm == null) {
            return null;
        }
        String forward = r.get("forward");
        if (forward != null) {
            String toUser = forward.contains("@") ? forward.substring(0, forward.indexOf('@')) : forward;
            String toDomain = forward.contains("@") ? forward.substring(forward.indexOf('@') + 1) : domain;
            if (subscriber(toUser, toDomain) == null) {
                return null;
            }
            JsonObject copy = vm.deepCopy();
            copy.addProperty("owner", toUser);
            copy.addProperty("domain", toDomain);
            copy.addProperty("folder", "vmail/new");
            copy.addProperty("index", "vm" + nextId());
            copy.addProperty("VmailForwarded", user + "@" + domain);
            copy.addProperty("remotepath", mediaUrl("vm/" + s(copy, "index") + ".wav"));
            voicemails.add(copy);
            vm.addProperty("VmailForwarded", toUser + "@" + toDomain);
            notifyVoicemail(copy);
            return copy.deepCopy();
        }
        vm.addProperty("folder", r.get("save_type", "vmail/save"));
        return vm.deepCopy();
    }

    /** delete moves a voicemail to the trash; deleting from the trash removes it. */
    synchronized JsonObject deleteAudio(ApiRequest r, JsonObject caller) {
        String user = r.get("owner", s(caller, "user"));
        String domain = r.get("owner_domain", s(caller, "domain"));
        if ("greeting".equals(r.get("type"))) {
            String index = r.get("index", "");
            for (JsonObject g : greetings) {
                if (s(g, "owner").equals(user) && s(g, "domain").equals(domain) && s(g, "index").equals(index)) {
                    greetings.remove(g);
                    return g;
                }
            }
            return null;
        }
        JsonObject vm = voicemail(user, domain, r.get("index", ""));
        if (vm == null) {
            return null;
        }
        if (s(vm, "folder").equals("trash")) {
            voicemails.remove(vm);
        } else {
            vm.addProperty("folder", "trash");
        }
        return vm.deepCopy();
    }

    /** A new voicemail for user, as the voicemail system leaves one; connected apps are told. */
    public synchronized JsonObject addVoicemail(String user, String fromName, String fromUser, String transcription,
                                                int lengthSeconds) {
        JsonObject vm = new JsonObject();
        vm.addProperty("owner", user);
        vm.addProperty("domain", domain());
        vm.addProperty("folder", "vmail/new");
        vm.addProperty("index", "vm" + nextId());
        vm.addProperty("FromName", fromName);
        vm.addProperty("FromUser", fromUser);
        vm.addProperty("RecordTime", now());
        vm.addProperty("length", Integer.toString(lengthSeconds));
        vm.addProperty("transcription", transcription == null ? "" : transcription);
        vm.addProperty("remotepath", mediaUrl("vm/" + s(vm, "index") + ".wav"));
        voicemails.add(vm);
        notifyVoicemail(vm);
        return vm.deepCopy();
    }

    /** Moves a voicemail to another folder, as the user does elsewhere (portal, phone menu). */
    public synchronized void moveVoicemail(String user, String index, String folder) {
        JsonObject vm = voicemail(user, domain(), index);
        if (vm != null) {
            vm.addProperty("folder", folder);
        }
    }

    public synchronized List<JsonObject> voicemails(String user, String folder) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject vm : voicemailList(user, domain(), folder)) {
            out.add(vm.deepCopy());
        }
        return out;
    }

    private void notifyVoicemail(JsonObject vm) {
        if (events == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("index", s(vm, "index"));
        data.addProperty("orig_from_name", s(vm, "FromName"));
        data.addProperty("orig_from_user", s(vm, "FromUser"));
        data.addProperty("time_release", parseTime(s(vm, "RecordTime")) / 1000);
        data.addProperty("type", s(vm, "folder"));
        data.addProperty("user", s(vm, "owner"));
        data.addProperty("domain", s(vm, "domain"));
        events.toUser(s(vm, "owner") + "@" + s(vm, "domain"), Realtime.VOICEMAIL, data);
    }

    synchronized JsonObject readGreetings(String user, String domain) {
        JsonObject out = new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : greetings) {
            if (s(g, "owner").equals(user) && s(g, "domain").equals(domain)) {
                rows.add(g);
            }
        }
        rows.sort(Comparator.comparingInt(g -> toInt(s(g, "index"), 0)));
        for (JsonObject g : rows) {
            JsonObject view = g.deepCopy();
            view.remove("owner");
            out.add(s(g, "index"), view);
        }
        return out;
    }

    /** Stores an uploaded greeting (replacing one of the same index). */
    synchronized JsonObject uploadGreeting(ApiRequest r, JsonObject caller, byte[] audio, String type) {
        String user = r.get("owner", s(caller, "user"));
        String domain = r.get("owner_domain", s(caller, "domain"));
        String index = r.get("index", Integer.toString(greetingsOf(user, domain) + 1));
        greetings.removeIf(g -> s(g, "owner").equals(user) && s(g, "domain").equals(domain) && s(g, "index").equals(index));
        JsonObject g = new JsonObject();
        g.addProperty("owner", user);
        g.addProperty("domain", domain);
        g.addProperty("index", index);
        g.addProperty("script", r.get("script", ""));
        g.addProperty("convert", r.get("convert", "no"));
        g.addProperty("size", audio == null ? 0 : audio.length);
        // The length is worked out from the byte count alone, taking a 44-byte header and 16000
        // bytes a second whatever the upload's format, rather than measured from the audio. For
        // example, 32044 bytes give 2, and anything up to 16043 bytes gives the minimum of 1.
        g.addProperty("length", Integer.toString(audio == null ? 0 : Math.max(1, (audio.length - 44) / 16000)));
        g.addProperty("RecordTime", now());
        String key = "greeting/" + user + "-" + index + ".wav";
        g.addProperty("remotepath", mediaUrl(key));
        if (audio != null) {
            media.put(key, audio);
            mediaTypes.put(key, type == null ? "audio/x-wav" : type);
        }
        greetings.add(g);
        return g.deepCopy();
    }

    private int greetingsOf(String user, String domain) {
        int n = 0;
        for (JsonObject g : greetings) {
            if (s(g, "owner").equals(user) && s(g, "domain").equals(domain)) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<JsonObject> greetings(String user) {
        return copies(greetings, "owner", user);
    }

    /** The bytes of a media key; voicemail and seeded greeting audio is made on first request. */
    synchronized byte[] mediaBytes(String key) {
        byte[] bytes = media.get(key);
        if (bytes != null) {
            return bytes;
        }
        if (key.startsWith("vm/") && key.endsWith(".wav")) {
            String index = key.substring(3, key.length() - 4);
            for (JsonObject vm : voicemails) {
                if (s(vm, "index").equals(index)) {
                    // Voicemail audio that was never uploaded is made here from Wav.tone rather
                    // than served from a recording. The length field picks the seconds, clamped to
                    // 1..60, with 3 when it does not parse, so a length of 90 gives tone(60, 440).
                    return Wav.tone(Math.min(60, Math.max(1, toInt(s(vm, "length"), 3))), 440);
                }
            }
        }
        if (key.startsWith("greeting/") && key.endsWith(".wav")) {
            for (JsonObject g : greetings) {
                if (s(g, "remotepath").endsWith("/media/" + key)) {
                    // Greeting audio that was never uploaded is likewise made from Wav.tone rather
                    // than a recording. The length is clamped to 1..30 seconds, with 2 when it
                    // does not parse.
                    return Wav.tone(Math.min(30, Math.max(1, toInt(s(g, "length"), 2))), 523);
                }
            }
        }
        return null;
    }

    String mediaType(String key) {
        String type = mediaTypes.get(key);
        return type != null ? type : key.endsWith(".wav") ? "audio/x-wav" : "application/octet-stream";
    }

    // ------------------------------------------------------------------ answering rules

    /** The answering rules of a user of the domain, in priority order. */
    public synchronized List<JsonObject> answerRules(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (com.google.gson.JsonElement rule : readAnswerRules(user, domain())) {
            out.add(rule.getAsJsonObject());
        }
        return out;
    }

    synchronized JsonArray readAnswerRules(String user, String domain) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rule : answerRules) {
            if (s(rule, "user").equals(user) && s(rule, "domain").equals(domain)) {
                rows.add(rule);
            }
        }
        rows.sort(Comparator.comparingInt(rule -> toInt(s(rule, "priority"), 0)));
        JsonArray out = new JsonArray();
        for (JsonObject rule : rows) {
            JsonObject view = rule.deepCopy();
            view.addProperty("priority", toInt(s(rule, "priority"), 0));
            out.add(view);
        }
        return out;
    }

    /** priority[i]=p moves the rule that had priority p to place i. */
    synchronized boolean reorderAnswerRules(ApiRequest r, JsonObject caller) {
        String user = r.get("user", s(caller, "user"));
        String domain = r.get("domain", s(caller, "domain"));
        Map<Integer, JsonObject> byPriority = new LinkedHashMap<>();
        for (JsonObject rule : answerRules) {
            if (s(rule, "user").equals(user) && s(rule, "domain").equals(domain)) {
                byPriority.put(toInt(s(rule, "priority"), -1), rule);
            }
        }
        Map<JsonObject, Integer> moves = new LinkedHashMap<>();
        for (int i = 0; r.get("priority[" + i + "]") != null; i++) {
            JsonObject rule = byPriority.get(toInt(r.get("priority[" + i + "]"), -1));
            if (rule == null) {
                return false;
            }
            moves.put(rule, i);
        }
        if (moves.isEmpty()) {
            return false;
        }
        moves.forEach((rule, priority) -> rule.addProperty("priority", priority));
        return true;
    }

    /** update of one rule by time_frame (or priority): enable, active and the *_control/_parameters fields. */
    synchronized JsonObject updateAnswerRule(ApiRequest r, JsonObject caller) {
        String user = r.get("user", s(caller, "user"));
        String domain = r.get("domain", s(caller, "domain"));
        String timeFrame = r.get("time_frame");
        String priority = r.get("priority");
        for (JsonObject rule : answerRules) {
            if (!s(rule, "user").equals(user) || !s(rule, "domain").equals(domain)) {
                continue;
            }
            if ((timeFrame != null && s(rule, "time_frame").equals(timeFrame))
                    || (timeFrame == null && priority != null && s(rule, "priority").equals(priority))) {
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    String key = e.getKey();
                    if (key.equals("enable") || key.endsWith("_control") || key.endsWith("_parameters")) {
                        rule.addProperty(key, e.getValue());
                    }
                    if (key.equals("active")) {
                        rule.addProperty("active", Boolean.parseBoolean(e.getValue()) || e.getValue().equals("yes"));
                    }
                }
                return rule.deepCopy();
            }
        }
        return null;
    }

    synchronized JsonArray readDialRules(ApiRequest r) {
        String plan = r.get("dialplan", "");
        String match = r.get("matchrule");
        JsonArray out = new JsonArray();
        for (JsonObject rule : dialRules) {
            if (s(rule, "dialplan").equals(plan) && (match == null || s(rule, "matchrule").equals(match))) {
                out.add(rule.deepCopy());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ chat and SMS

    private JsonObject session(String id) {
        for (JsonObject ses : sessions) {
            if (s(ses, "session_id").equals(id)) {
                return ses;
            }
        }
        return null;
    }

    private static List<String> participants(JsonObject ses) {
        List<String> out = new ArrayList<>();
        if (ses.has("participants")) {
            for (JsonElement e : ses.getAsJsonArray("participants")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static JsonObject userState(JsonObject ses, String uid) {
        if (!ses.has("state")) {
            ses.add("state", new JsonObject());
        }
        JsonObject states = ses.getAsJsonObject("state");
        if (!states.has(uid)) {
            JsonObject st = new JsonObject();
            st.addProperty("muted", "no");
            st.addProperty("last_status", "read");
            states.add(uid, st);
        }
        return states.getAsJsonObject(uid);
    }

    private List<JsonObject> sessionMessages(String id) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messages) {
            if (s(m, "session_id").equals(id)) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject m) -> parseTime(s(m, "timestamp"))).thenComparing(m -> toInt(s(m, "seq"), 0)));
        return rows;
    }

    /** The other members of a session as the viewer sees them: extensions in the domain, numbers outside. */
    private List<String> others(JsonObject ses, String viewer) {
        List<String> out = new ArrayList<>();
        String domain = viewer.substring(viewer.indexOf('@') + 1);
        for (String p : participants(ses)) {
            if (!p.equals(viewer)) {
                out.add(p.endsWith("@" + domain) ? p.substring(0, p.indexOf('@')) : p);
            }
        }
        return out;
    }

    private JsonElement participantsView(JsonObject ses, String viewer) {
        List<String> others = others(ses, viewer);
        if (others.size() < 2) {
            return JsonNull.INSTANCE;
        }
        JsonArray arr = new JsonArray();
        others.forEach(arr::add);
        return new JsonPrimitive(arr.toString());
    }

    private String remoteOf(JsonObject ses, String viewer) {
        for (String p : participants(ses)) {
            if (!p.equals(viewer)) {
                return p;
            }
        }
        return viewer;
    }

    synchronized JsonArray readSessions(ApiRequest r, JsonObject caller) {
        String viewer = r.get("user", s(caller, "user")) + "@" + r.get("domain", s(caller, "domain"));
        String only = r.get("session_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ses : sessions) {
            if (!participants(ses).contains(viewer) || flag(userState(ses, viewer), "deleted")) {
                continue;
            }
            if (only != null && !s(ses, "session_id").equals(only)) {
                continue;
            }
            rows.add(ses);
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject ses : rows) {
            views.add(sessionView(ses, viewer));
        }
        views.sort(Comparator.comparingLong((JsonObject v) -> parseTime(s(v, "last_timestamp"))).reversed());
        JsonArray out = new JsonArray();
        page(views, r.get("start"), r.get("limit")).forEach(out::add);
        return out;
    }

    private JsonObject sessionView(JsonObject ses, String viewer) {
        List<JsonObject> msgs = sessionMessages(s(ses, "session_id"));
        JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        JsonObject st = userState(ses, viewer);
        JsonObject v = new JsonObject();
        v.addProperty("session_id", s(ses, "session_id"));
        v.addProperty("domain", viewer.substring(viewer.indexOf('@') + 1));
        v.addProperty("user", viewer.substring(0, viewer.indexOf('@')));
        v.addProperty("remote", remoteOf(ses, viewer));
        v.addProperty("smsani", s(ses, "smsani"));
        v.addProperty("session_type", s(ses, "session_type"));
        v.addProperty("session_name", s(ses, "session_name"));
        v.add("participants", participantsView(ses, viewer));
        v.addProperty("last_timestamp", last == null ? s(ses, "created") : s(last, "timestamp"));
        v.addProperty("last_mesg", last == null ? "" : s(last, "text"));
        v.addProperty("last_sender", last == null ? "" : s(last, "from_uid").isEmpty() ? s(last, "from_num") : s(last, "from_uid"));
        v.addProperty("last_type", last == null ? "" : s(last, "type"));
        v.addProperty("last_status", s(st, "last_status"));
        v.addProperty("muted", s(st, "muted"));
        v.addProperty("message_count", msgs.size());
        return v;
    }

    synchronized JsonArray readMessages(ApiRequest r, JsonObject caller) {
        String viewer = r.get("user", s(caller, "user")) + "@" + r.get("domain", s(caller, "domain"));
        JsonObject ses = session(r.get("session_id", ""));
        JsonArray out = new JsonArray();
        if (ses == null || !participants(ses).contains(viewer)) {
            return out;
        }
        List<JsonObject> rows = sessionMessages(s(ses, "session_id"));
        String id = r.get("id");
        if (id != null) {
            rows.removeIf(m -> !s(m, "id").equals(id));
        }
        if (!String.valueOf(r.get("order")).toLowerCase(Locale.ROOT).contains("asc")) {
            Collections.reverse(rows);
        }
        for (JsonObject m : page(rows, r.get("start"), r.get("limit"))) {
            out.add(messageView(m, ses, viewer));
        }
        return out;
    }

    private JsonObject messageView(JsonObject m, JsonObject ses, String viewer) {
        JsonObject v = m.deepCopy();
        v.remove("seq");
        boolean mine = s(m, "from_uid").equals(viewer);
        JsonObject sender = s(m, "from_uid").isEmpty() ? null : subscriberByLogin(s(m, "from_uid"));
        v.addProperty("from_name", sender == null ? s(m, "from_num") : fullName(sender));
        v.addProperty("direction", mine ? "orig" : "term");
        v.addProperty("remote", remoteOf(ses, viewer));
        v.addProperty("session_type", s(ses, "session_type"));
        v.addProperty("session_name", s(ses, "session_name"));
        v.add("participants", participantsView(ses, viewer));
        if (!v.has("smsani")) {
            v.addProperty("smsani", s(ses, "smsani"));
        }
        v.addProperty("dialed", s(ses, "smsani"));
        if (!v.has("status")) {
            v.addProperty("status", mine ? "read" : s(userState(ses, viewer), "last_status"));
        }
        if (s(m, "remotepath").length() > 0) {
            v.addProperty("media_link", s(m, "remotepath"));
        }
        return v;
    }

    /**
     * message create: destination is an extension, a user@domain, a number, or a comma list of
     * them (a group). type chat/sms/mms/chat-media. Media comes as a file part or base64 in
     * data/media/file. The session is the given session_id, the existing one-to-one session, or a new one.
     */
    synchronized JsonObject createMessage(ApiRequest r, JsonObject caller, byte[] mediaBytes, String mediaType) {
        String domain = r.get("domain", s(caller, "domain"));
        String sender = r.get("user", s(caller, "user")) + "@" + domain;
        String type = r.get("type", "chat");
        boolean sms = type.equals("sms") || type.equals("mms");
        List<String> members = new ArrayList<>();
        members.add(sender);
        String destination = r.get("destination", "");
        for (String d : destination.replaceAll("[\\[\\]\"]", "").split(",")) {
            d = d.trim();
            if (d.isEmpty()) {
                continue;
            }
            String member = d.contains("@") ? d : subscriber(d, domain) != null ? d + "@" + domain : d;
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        String sessionId = r.get("session_id", "");
        JsonObject ses = sessionId.isEmpty() ? null : session(sessionId);
        if (ses == null && sessionId.isEmpty() && members.size() == 2) {
            for (JsonObject candidate : sessions) {
                List<String> p = participants(candidate);
                if (p.size() == 2 && p.containsAll(members) && s(candidate, "session_type").equals(sms ? "sms" : "chat")) {
                    ses = candidate;
                    break;
                }
            }
        }
        if (ses == null) {
            if (members.size() < 2) {
                return null;
            }
            ses = new JsonObject();
            ses.addProperty("session_id", sessionId.isEmpty() ? "ses" + nextId() : sessionId);
            ses.addProperty("session_type", sms ? (members.size() > 2 ? "group-sms" : "sms") : (members.size() > 2 ? "group-chat" : "chat"));
            ses.addProperty("session_name", "");
            ses.addProperty("smsani", sms ? r.get("from_num", "") : "");
            ses.addProperty("created", now());
            JsonArray p = new JsonArray();
            members.forEach(p::add);
            ses.add("participants", p);
            sessions.add(ses);
        } else if (!participants(ses).contains(sender)) {
            return null;
        }
        String text = r.first("message", "text");
        JsonObject m = new JsonObject();
        m.addProperty("id", "msg" + nextId());
        m.addProperty("seq", counter);
        m.addProperty("session_id", s(ses, "session_id"));
        m.addProperty("timestamp", now());
        m.addProperty("type", type);
        m.addProperty("text", text == null ? "" : text);
        m.addProperty("from_uid", sender);
        m.addProperty("from_num", sms ? r.get("from_num", s(ses, "smsani")) : sender.substring(0, sender.indexOf('@')));
        String remote = remoteOf(ses, sender);
        boolean group = participants(ses).size() > 2;
        m.addProperty("term_uid", group || !remote.contains("@") ? "" : remote);
        m.addProperty("term_num", group ? "" : remote.contains("@") ? remote.substring(0, remote.indexOf('@')) : remote);
        m.addProperty("smsani", s(ses, "smsani"));
        if (mediaBytes != null) {
            String mime = mediaType == null ? r.get("mime_type", r.get("media_type", "image/jpeg")) : mediaType;
            String key = "msg/" + s(m, "id") + "." + mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg");
            media.put(key, mediaBytes);
            mediaTypes.put(key, mime);
            m.addProperty("media_type", mime);
            m.addProperty("remotepath", mediaUrl(key));
        }
        messages.add(m);
        for (String p : participants(ses)) {
            JsonObject st = userState(ses, p);
            st.addProperty("deleted", false);
            st.addProperty("last_status", p.equals(sender) ? "read" : "unread");
        }
        deliver(m, ses);
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", s(ses, "session_id"));
        answer.addProperty("id", s(m, "id"));
        answer.addProperty("timestamp", s(m, "timestamp"));
        answer.addProperty("status", "sent");
        if (m.has("remotepath")) {
            answer.addProperty("remotepath", s(m, "remotepath"));
        }
        return answer;
    }

    /** Sends uc-mesg to every member of the session that is a user of this server. */
    private void deliver(JsonObject m, JsonObject ses) {
        if (events == null) {
            return;
        }
        for (String p : participants(ses)) {
            if (p.contains("@") && subscriberByLogin(p) != null) {
                events.toUser(p, Realtime.MESSAGE, messageView(m, ses, p));
            }
        }
    }

    /**
     * An SMS that arrives from outside to one of user's SMS numbers (or a chat from another
     * subscriber when from is user@domain); connected apps get uc-mesg.
     */
    public synchronized JsonObject receiveMessage(String user, String from, String toNumber, String text) {
        return receiveMessage(user, from, toNumber, text, null, null);
    }

    /** The same with a picture or video attached (an MMS, or chat-media from a subscriber): mime e.g. image/png. */
    public synchronized JsonObject receiveMessage(String user, String from, String toNumber, String text, byte[] mediaBytes, String mime) {
        String viewer = user + "@" + domain();
        boolean chat = from.contains("@");
        JsonObject ses = null;
        for (JsonObject candidate : sessions) {
            List<String> p = participants(candidate);
            if (p.size() == 2 && p.contains(viewer) && p.contains(from)
                    && (chat || s(candidate, "smsani").equals(toNumber))) {
                ses = candidate;
                break;
            }
        }
        if (ses == null) {
            ses = new JsonObject();
            ses.addProperty("session_id", "ses" + nextId());
            ses.addProperty("session_type", chat ? "chat" : "sms");
            ses.addProperty("session_name", "");
            ses.addProperty("smsani", chat ? "" : toNumber);
            ses.addProperty("created", now());
            JsonArray p = new JsonArray();
            p.add(viewer);
            p.add(from);
            ses.add("participants", p);
            sessions.add(ses);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", "msg" + nextId());
        m.addProperty("seq", counter);
        m.addProperty("session_id", s(ses, "session_id"));
        m.addProperty("timestamp", now());
        m.addProperty("type", chat ? "chat" : "sms");
        m.addProperty("text", text);
        m.addProperty("from_uid", chat ? from : "");
        m.addProperty("from_num", chat ? from.substring(0, from.indexOf('@')) : from);
        m.addProperty("term_uid", viewer);
        m.addProperty("term_num", chat ? user : toNumber);
        m.addProperty("smsani", s(ses, "smsani"));
        if (mediaBytes != null) {
            String key = "msg/" + s(m, "id") + "." + mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg");
            media.put(key, mediaBytes);
            mediaTypes.put(key, mime);
            m.addProperty("type", chat ? "chat-media" : "mms");
            m.addProperty("media_type", mime);
            m.addProperty("remotepath", mediaUrl(key));
        }
        messages.add(m);
        userState(ses, viewer).addProperty("last_status", "unread");
        userState(ses, viewer).addProperty("deleted", false);
        deliver(m, ses);
        return m.deepCopy();
    }

    /** messagesession update: session_name (with an optional notice message), muted, last_status, participants. */
    synchronized JsonObject updateSession(ApiRequest r, JsonObject caller) {
        String viewer = r.get("user", s(caller, "user")) + "@" + r.get("domain", s(caller, "domain"));
        JsonObject ses = session(r.get("session_id", ""));
        if (ses == null || !participants(ses).contains(viewer)) {
            return null;
        }
        JsonObject st = userState(ses, viewer);
        if (r.get("muted") != null) {
            st.addProperty("muted", r.get("muted"));
        }
        if (r.get("last_status") != null) {
            st.addProperty("last_status", r.get("last_status"));
        }
        if (r.get("session_name") != null) {
            ses.addProperty("session_name", r.get("session_name"));
            if ("yes".equalsIgnoreCase(r.get("send_update_message"))) {
                notice(ses, viewer, "chat-name-change", r.get("session_name"));
            }
        }
        String add = r.first("participants", "add_participants");
        if (add != null) {
            JsonArray p = ses.getAsJsonArray("participants");
            String domain = viewer.substring(viewer.indexOf('@') + 1);
            for (String d : add.replaceAll("[\\[\\]\"]", "").split(",")) {
                d = d.trim();
                String member = d.contains("@") ? d : subscriber(d, domain) != null ? d + "@" + domain : d;
                if (!d.isEmpty() && !participants(ses).contains(member)) {
                    p.add(member);
                    notice(ses, viewer, "chat-participant-add-notification", d);
                }
            }
        }
        return sessionView(ses, viewer);
    }

    /** messagesession delete: the conversation leaves the user's list; leave: the user also leaves the group. */
    synchronized boolean deleteSession(ApiRequest r, JsonObject caller, boolean leave) {
        String viewer = r.get("user", s(caller, "user")) + "@" + r.get("domain", s(caller, "domain"));
        JsonObject ses = session(r.get("session_id", ""));
        if (ses == null || !participants(ses).contains(viewer)) {
            return false;
        }
        userState(ses, viewer).addProperty("deleted", true);
        if (leave && participants(ses).size() > 2) {
            notice(ses, viewer, "chat-participant-remove-notification", viewer.substring(0, viewer.indexOf('@')));
            JsonArray rest = new JsonArray();
            for (String p : participants(ses)) {
                if (!p.equals(viewer)) {
                    rest.add(p);
                }
            }
            ses.add("participants", rest);
        }
        return true;
    }

    private void notice(JsonObject ses, String from, String type, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", "msg" + nextId());
        m.addProperty("seq", counter);
        m.addProperty("session_id", s(ses, "session_id"));
        m.addProperty("timestamp", now());
        m.addProperty("type", type);
        m.addProperty("text", text);
        m.addProperty("from_uid", from);
        m.addProperty("from_num", from.substring(0, from.indexOf('@')));
        m.addProperty("term_uid", "");
        m.addProperty("term_num", "");
        messages.add(m);
        deliver(m, ses);
    }

    /** Messages of a session, oldest first (as stored). */
    public synchronized List<JsonObject> messages(String sessionId) {
        return copies(sessionMessages(sessionId), null, null);
    }

    /** The newest message created by user (through the API or the seed), or null. */
    public synchronized JsonObject lastMessageFrom(String user) {
        JsonObject last = null;
        for (JsonObject m : messages) {
            if (s(m, "from_uid").startsWith(user + "@")) {
                last = m;
            }
        }
        return last == null ? null : last.deepCopy();
    }

    public synchronized List<JsonObject> sessions() {
        return copies(sessions, null, null);
    }

    /** Presence of a user, told to the domain as contacts-domain (open, closed, inuse, ...). */
    public synchronized void setPresence(String user, String presence) {
        JsonObject sub = subscriber(user, domain());
        if (sub != null) {
            sub.addProperty("presence", presence);
        }
        if (events != null) {
            JsonObject data = new JsonObject();
            data.addProperty("aor_user", user);
            data.addProperty("aor", "sip:" + user + "@" + domain());
            data.addProperty("presence", presence);
            data.addProperty("domain", domain());
            events.toDomain(domain(), Realtime.PRESENCE, data);
            events.toDomain(domain(), Realtime.PRESENCE_MAIN, data);
        }
    }

    // ------------------------------------------------------------------ push, calls

    synchronized JsonObject createPush(ApiRequest r, JsonObject caller) {
        String token = r.first("device_token", "token");
        if (token == null) {
            return null;
        }
        pushRegistrations.removeIf(p -> s(p, "device_token").equals(token));
        JsonObject p = new JsonObject();
        p.addProperty("user", r.get("user", s(caller, "user")));
        p.addProperty("domain", r.get("domain", s(caller, "domain")));
        p.addProperty("device", r.get("device", ""));
        p.addProperty("device_token", token);
        p.addProperty("network", r.get("network", ""));
        p.addProperty("created", now());
        pushRegistrations.add(p);
        return p.deepCopy();
    }

    synchronized boolean deletePush(ApiRequest r, JsonObject caller) {
        String token = r.first("device_token", "token");
        String device = r.get("device");
        String user = r.get("user", s(caller, "user"));
        return pushRegistrations.removeIf(p -> s(p, "user").equals(user)
                && ((token != null && s(p, "device_token").equals(token)) || (token == null && device != null && s(p, "device").equals(device))));
    }

    public synchronized List<JsonObject> pushRegistrations() {
        return copies(pushRegistrations, null, null);
    }

    /** call call: the switch places a call from origination to destination (click-to-call, move my call). */
    synchronized JsonObject placeCall(ApiRequest r, JsonObject caller) {
        // The call is only written to activeCalls as a row with recording "no". Nothing is dialled
        // or connected, where a real switch would set up the call between origination and
        // destination.
        String destination = r.get("destination");
        if (destination == null) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("orig_callid", r.get("callid", "call" + nextId()));
        c.addProperty("uid", r.get("uid", uid(caller)));
        c.addProperty("user", s(caller, "user"));
        c.addProperty("domain", s(caller, "domain"));
        c.addProperty("origination", r.get("origination", ""));
        c.addProperty("destination", destination);
        c.addProperty("time_start", now());
        c.addProperty("recording", "no");
        activeCalls.add(c);
        return c.deepCopy();
    }

    synchronized JsonArray readCalls(ApiRequest r, JsonObject caller) {
        String user = r.get("user", s(caller, "user"));
        JsonArray out = new JsonArray();
        for (JsonObject c : activeCalls) {
            if (s(c, "user").equals(user)) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    synchronized JsonObject recordCall(ApiRequest r, JsonObject caller, boolean on) {
        String id = r.get("callid", "");
        for (JsonObject c : activeCalls) {
            if (s(c, "orig_callid").equals(id) && s(c, "user").equals(s(caller, "user"))) {
                c.addProperty("recording", on ? "yes" : "no");
                return c.deepCopy();
            }
        }
        return null;
    }

    public synchronized List<JsonObject> activeCalls() {
        return copies(activeCalls, null, null);
    }

    // ------------------------------------------------------------------ video meetings (portal)

    /** The user's meetings as the meetings list reads them: an object of meeting objects plus iotum_domain. */
    synchronized JsonObject readConferences(JsonObject caller) {
        JsonObject out = new JsonObject();
        for (JsonObject c : conferences) {
            if (s(c, "owner").equals(uid(caller))) {
                out.add(s(c, "conference_id"), conferenceView(c));
            }
        }
        out.addProperty("iotum_domain", s(domainInfo, "video_domain"));
        return out;
    }

    private JsonObject conferenceView(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("owner");
        out.addProperty("conference_id", toInt(s(c, "conference_id"), 0));
        out.addProperty("iotum_domain", s(domainInfo, "video_domain"));
        return out;
    }

    synchronized JsonObject conference(JsonObject caller, String id) {
        for (JsonObject c : conferences) {
            if (s(c, "owner").equals(uid(caller)) && s(c, "conference_id").equals(id)) {
                return conferenceView(c);
            }
        }
        return null;
    }

    /** An instant meeting with the given participants (extensions, user@domain or numbers). */
    synchronized JsonObject createConference(JsonObject caller, List<String> participants, String subject) {
        String id = nextId();
        JsonObject c = new JsonObject();
        c.addProperty("owner", uid(caller));
        c.addProperty("conference_id", id);
        List<String> names = new ArrayList<>();
        JsonArray members = new JsonArray();
        for (String p : participants) {
            JsonObject sub = subscriberByLogin(p.contains("@") ? p : p + "@" + s(caller, "domain"));
            names.add(sub == null ? p : fullName(sub));
            members.add(p);
        }
        c.addProperty("subject", subject != null ? subject : names.isEmpty() ? fullName(caller) + "'s meeting"
                : "Meeting with " + String.join(", ", names));
        c.addProperty("agenda", "");
        c.addProperty("duration", 60);
        c.addProperty("auto_record", "off");
        c.addProperty("mute_mode", "conversation");
        c.add("moderators", new JsonArray());
        c.add("messagesession-participants", new JsonArray());
        c.add("participants", members);
        // The room URL is built locally from video_domain and the new id. No meeting is created on
        // any video service, so the link leads nowhere by itself.
        c.addProperty("room_url", "https://" + s(domainInfo, "video_domain") + "/conf/call/" + id);
        c.addProperty("is-active", true);
        c.addProperty("is_streaming", false);
        c.addProperty("meeting-schedule-start-datetime", isoNow(s(caller, "time_zone")));
        c.addProperty("time-zone", s(caller, "time_zone").isEmpty() ? "UTC" : s(caller, "time_zone"));
        c.add("recordings", new JsonArray());
        c.add("broadcast_stream", new JsonArray());
        conferences.add(c);
        return conferenceView(c);
    }

    synchronized boolean deleteConference(JsonObject caller, String id) {
        return conferences.removeIf(c -> s(c, "owner").equals(uid(caller)) && s(c, "conference_id").equals(id));
    }

    /** A meeting the owner scheduled, starting minutesFromNow from now (seeding for tests). */
    public synchronized JsonObject addConference(String ownerLogin, String subject, String agenda, int minutesFromNow,
                                                 int duration, List<String> participants) {
        JsonObject owner = subscriberByLogin(ownerLogin);
        JsonObject view = createConference(owner, participants, subject);
        JsonObject c = conferences.get(conferences.size() - 1);
        String zone = s(c, "time-zone");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        c.addProperty("meeting-schedule-start-datetime", f.format(new Date(System.currentTimeMillis() + minutesFromNow * 60_000L)));
        c.addProperty("agenda", agenda == null ? "" : agenda);
        c.addProperty("duration", duration);
        c.addProperty("is-active", minutesFromNow <= 0);
        return conferenceView(c);
    }

    /** The user's meeting-host profile on the video service (its personal room and dial numbers). */
    synchronized JsonObject videoProfile(JsonObject caller) {
        String user = s(caller, "user");
        String video = s(domainInfo, "video_domain");
        // Every number in this profile is made up from the extension rather than issued by a video
        // service. User 101 gives room and meeting_id 800101, host_id 101 and passcode 1101 (1000
        // + 101 % 9000). A user that is not numeric gives 800000, 0 and 1000. company_id is always
        // 1, role always host and locale always en.
        int room = 800000 + toInt(user, 0);
        JsonObject p = new JsonObject();
        p.addProperty("host_id", toInt(user, 0));
        p.addProperty("company_id", 1);
        p.addProperty("name", fullName(caller));
        p.addProperty("email", s(caller, "email"));
        p.addProperty("meeting_url", "https://" + video + "/" + user);
        p.addProperty("role", "host");
        // This is not a key from any service. It is "lt-" followed by the hex of the uid's Java
        // hashCode, so it stays the same for a user across runs.
        p.addProperty("login_token_public_key", "lt-" + Integer.toHexString(uid(caller).hashCode()));
        p.addProperty("iotum_domain", video);
        p.addProperty("locale", "en");
        p.addProperty("device_name", fullName(caller));
        p.add("sip_number", labelled("sip:" + room + "@" + video, "SIP"));
        p.add("dialout_number", labelled(Integer.toString(room), "Room"));
        String zone = s(caller, "time_zone").isEmpty() ? "UTC" : s(caller, "time_zone");
        p.add("timezone", labelled(zone, zone));
        p.addProperty("limit", "Up to 100 participants");
        p.addProperty("meeting_id", room);
        p.addProperty("passcode", Integer.toString(1000 + toInt(user, 0) % 9000));
        return p;
    }

    private static JsonObject labelled(String value, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("label", label);
        return o;
    }

    /**
     * object=meeting read: the caller's meetings (one with meeting_id) as the scheduler shows
     * them: name, type, description, start (epoch seconds), duration (minutes), owners, attendees.
     */
    synchronized JsonArray readMeetings(ApiRequest r, JsonObject caller) {
        String id = r.first("meeting_id", "id");
        JsonArray out = new JsonArray();
        for (JsonObject c : conferences) {
            if (s(c, "owner").equals(uid(caller)) && (id == null || s(c, "conference_id").equals(id))) {
                out.add(meetingView(c));
            }
        }
        return out;
    }

    synchronized boolean deleteMeeting(ApiRequest r, JsonObject caller) {
        String id = r.first("meeting_id", "id");
        return id != null && deleteConference(caller, id);
    }

    private JsonObject meetingView(JsonObject c) {
        JsonObject m = new JsonObject();
        m.addProperty("meeting_id", s(c, "conference_id"));
        m.addProperty("name", s(c, "subject"));
        m.addProperty("type", "meeting");
        m.addProperty("description", s(c, "agenda"));
        long start = 0;
        try {
            String zone = s(c, "time-zone").isEmpty() ? "UTC" : s(c, "time-zone");
            start = java.time.LocalDateTime.parse(s(c, "meeting-schedule-start-datetime"),
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))
                    .atZone(java.time.ZoneId.of(zone)).toEpochSecond();
        } catch (RuntimeException e) {
            // no start known
        }
        m.addProperty("start", start);
        m.addProperty("duration", toInt(s(c, "duration"), 0));
        String owner = s(c, "owner");
        m.addProperty("owners", owner.contains("@") ? owner.substring(0, owner.indexOf('@')) : owner);
        JsonArray attendees = new JsonArray();
        JsonObject host = subscriberByLogin(owner);
        attendees.add(attendee(host, owner, "host"));
        if (c.has("participants") && c.get("participants").isJsonArray()) {
            for (JsonElement p : c.getAsJsonArray("participants")) {
                String login = p.getAsString();
                JsonObject sub = subscriberByLogin(login.contains("@") ? login : login + "@" + s(host, "domain"));
                attendees.add(attendee(sub, login, "attendee"));
            }
        }
        m.add("attendees", attendees);
        m.addProperty("url", s(c, "room_url"));
        m.addProperty("domain", s(domainInfo, "video_domain"));
        return m;
    }

    private static JsonObject attendee(JsonObject sub, String fallback, String role) {
        JsonObject a = new JsonObject();
        a.addProperty("name", sub == null ? fallback : fullName(sub));
        a.addProperty("role", role);
        a.addProperty("email", sub == null ? fallback : s(sub, "email"));
        return a;
    }

    private static String isoNow(String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() ? "UTC" : zone));
        return f.format(new Date());
    }

    public synchronized List<JsonObject> conferences() {
        return copies(conferences, null, null);
    }

    // ------------------------------------------------------------------ call center

    private List<JsonObject> agentsOf(String queue, String domain) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : agents) {
            if (s(a, "huntgroup_name").equals(queue) && s(a, "huntgroup_domain").equals(domain)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingInt(a -> toInt(s(a, "entry_order"), 0)));
        return out;
    }

    private static boolean available(JsonObject agent) {
        String status = s(agent, "entry_status");
        return status.equalsIgnoreCase("available") || status.equalsIgnoreCase("online");
    }

    private JsonObject agentView(JsonObject a) {
        JsonObject out = a.deepCopy();
        String device = s(a, "device_aor");
        String user = device.replace("sip:", "");
        user = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        JsonObject sub = subscriber(user, s(a, "huntgroup_domain"));
        if (sub != null) {
            out.addProperty("sub_user", s(sub, "user"));
            out.addProperty("sub_domain", s(sub, "domain"));
            out.addProperty("sub_login", uid(sub));
            out.addProperty("sub_firstname", s(sub, "first_name"));
            out.addProperty("sub_lastname", s(sub, "last_name"));
            out.addProperty("sub_fullname", fullName(sub));
            out.addProperty("sub_scope", s(sub, "scope"));
            out.addProperty("sub_portal_status", s(sub, "message"));
        }
        out.addProperty("queue", s(a, "huntgroup_name"));
        return out;
    }

    /** callqueue read: the domain's queues (with user: only those the user is an agent of, with its entry as "agent"). */
    synchronized JsonArray readQueues(ApiRequest r, JsonObject caller) {
        return queueList(r.get("domain", s(caller, "domain")), r.get("queue_name"), r.first("agent", "user"));
    }

    private JsonArray queueList(String domain, String name, String user) {
        JsonArray out = new JsonArray();
        for (JsonObject q : queues) {
            if (!s(q, "domain").equals(domain) || (name != null && !s(q, "queue_name").equals(name))) {
                continue;
            }
            JsonObject mine = null;
            List<JsonObject> list = agentsOf(s(q, "queue_name"), domain);
            for (JsonObject a : list) {
                if (user != null && s(a, "device_aor").replace("sip:", "").startsWith(user + "@")) {
                    mine = a;
                }
            }
            if (user != null && mine == null && name == null) {
                continue;
            }
            JsonObject v = q.deepCopy();
            int availableCount = 0;
            for (JsonObject a : list) {
                availableCount += available(a) ? 1 : 0;
            }
            int waiting = 0;
            for (JsonObject c : queuedCalls) {
                waiting += s(c, "queue_name").equals(s(q, "queue_name")) && s(c, "domain").equals(domain) ? 1 : 0;
            }
            v.addProperty("agent_count", Integer.toString(list.size()));
            v.addProperty("agent_available_count", availableCount);
            v.addProperty("queuedcall_count", Integer.toString(waiting));
            if (mine != null) {
                v.add("agent", agentView(mine));
            }
            out.add(v);
        }
        return out;
    }

    synchronized JsonArray readAgents(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String queue = r.first("queue_name", "queue", "huntgroup_name");
        String device = r.first("device", "device_aor");
        JsonArray out = new JsonArray();
        for (JsonObject a : agents) {
            if (!s(a, "huntgroup_domain").equals(domain)) {
                continue;
            }
            if ((queue != null && !s(a, "huntgroup_name").equals(queue)) || (device != null && !sameAor(s(a, "device_aor"), device))) {
                continue;
            }
            out.add(agentView(a));
        }
        return out;
    }

    private static boolean sameAor(String a, String b) {
        return a.replace("sip:", "").equalsIgnoreCase(b.replace("sip:", ""));
    }

    /**
     * agent update: entry_status (available, manual, offline, ...), entry_option, status message
     * (sub_portal_status/message). Without queue_name every entry of the agent changes.
     */
    synchronized JsonArray updateAgent(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String queue = r.first("queue_name", "queue", "huntgroup_name");
        String device = r.first("device", "device_aor", "agent_id");
        if (device == null) {
            device = "sip:" + r.get("user", s(caller, "user")) + "@" + domain;
        } else if (!device.contains("@")) {
            device = "sip:" + device + "@" + domain;
        }
        String status = r.first("entry_status", "status");
        String option = r.get("entry_option");
        String message = r.first("sub_portal_status", "message", "status_message");
        JsonArray changed = new JsonArray();
        for (JsonObject a : agents) {
            if (!s(a, "huntgroup_domain").equals(domain) || !sameAor(s(a, "device_aor"), device)
                    || (queue != null && !s(a, "huntgroup_name").equals(queue))) {
                continue;
            }
            if (status != null) {
                a.addProperty("entry_status", status);
            }
            if (option != null) {
                a.addProperty("entry_option", option);
            }
            a.addProperty("last_update", now());
            changed.add(agentView(a));
        }
        if (message != null) {
            String user = device.replace("sip:", "");
            JsonObject sub = subscriber(user.substring(0, user.indexOf('@')), domain);
            if (sub != null) {
                sub.addProperty("message", message);
            }
        }
        if (events != null && changed.size() > 0) {
            events.toDomain(domain, Realtime.AGENT, changed);
            events.toDomain(domain, Realtime.QUEUES, queueList(domain, null, null));
        }
        return changed;
    }

    synchronized JsonArray readQueuedCalls(ApiRequest r, JsonObject caller) {
        String domain = r.get("domain", s(caller, "domain"));
        String queue = r.first("queue_name", "queue");
        JsonArray out = new JsonArray();
        for (JsonObject c : queuedCalls) {
            if (s(c, "domain").equals(domain) && (queue == null || s(c, "queue_name").equals(queue))) {
                JsonObject v = c.deepCopy();
                v.addProperty("queued_second", Math.max(0, (System.currentTimeMillis() - parseTime(s(c, "time_queued"))) / 1000));
                out.add(v);
            }
        }
        return out;
    }

    /** A caller starts waiting in a queue; connected apps of the domain are told. */
    public synchronized JsonObject addQueuedCall(String queue, String fromUser, String fromName) {
        JsonObject c = new JsonObject();
        String key = "qc" + nextId();
        c.addProperty("session_key", key);
        c.addProperty("hostSesKey", key);
        // The hostname is a fixed "core1." prefix on the domain rather than the server that holds
        // the call. Each queued call's session_key and hostSesKey are the same "qc" id taken from
        // nextId.
        c.addProperty("hostname", "core1." + domain());
        c.addProperty("queue_name", queue);
        c.addProperty("domain", domain());
        c.addProperty("by_sub", queue);
        c.addProperty("by_uri", "sip:" + queue + "@" + domain());
        c.addProperty("time_queued", now());
        c.addProperty("queued_second", 0);
        c.addProperty("from_uri", "sip:" + fromUser + "@" + domain());
        c.addProperty("from_name", fromName);
        c.addProperty("from_scheme", "sip");
        c.addProperty("from_user", fromUser);
        c.addProperty("from_host", domain());
        c.addProperty("to_uri", "sip:" + queue + "@" + domain());
        c.addProperty("to_name", queue);
        c.addProperty("to_scheme", "sip");
        c.addProperty("to_user", queue);
        c.addProperty("to_host", domain());
        c.addProperty("entry_status", "waiting");
        c.addProperty("prioritized", "no");
        queuedCalls.add(c);
        if (events != null) {
            events.toDomain(domain(), Realtime.QUEUE, c.deepCopy());
            events.toDomain(domain(), Realtime.QUEUES, queueList(domain(), null, null));
        }
        return c.deepCopy();
    }

    /** The waiting caller leaves the queue (answered or hung up); apps get the entry with remove=yes. */
    public synchronized boolean removeQueuedCall(String sessionKey) {
        for (JsonObject c : queuedCalls) {
            if (s(c, "session_key").equals(sessionKey)) {
                queuedCalls.remove(c);
                if (events != null) {
                    JsonObject data = c.deepCopy();
                    data.addProperty("remove", "yes");
                    events.toDomain(domain(), Realtime.QUEUE, data);
                    events.toDomain(domain(), Realtime.QUEUES, queueList(domain(), null, null));
                }
                return true;
            }
        }
        return false;
    }

    /** The agent's figures for today, from the call records: CH handled, TT talk time, IA/IM in answered/missed, OM out made. */
    synchronized JsonObject readAgentStats(ApiRequest r, JsonObject caller) {
        String user = r.get("user", s(caller, "user"));
        String domain = r.get("domain", s(caller, "domain"));
        long from = r.get("start_date") == null ? startOfToday() : parseTime(r.get("start_date"));
        long to = r.get("end_date") == null ? Long.MAX_VALUE : endOf(r.get("end_date"));
        int inAnswered = 0, inMissed = 0, outMade = 0, inTalk = 0, outTalk = 0;
        for (JsonObject c : cdrs) {
            long t = parseTime(s(c, "time_start"));
            if (!s(c, "domain").equals(domain) || t < from || t > to) {
                continue;
            }
            int duration = toInt(s(c, "duration"), 0);
            boolean answered = duration > 0 && !s(c, "term_to_uri").equals("VMail");
            if (s(c, "term_sub").equals(user)) {
                if (answered) {
                    inAnswered++;
                    inTalk += duration;
                } else {
                    inMissed++;
                }
            } else if (s(c, "orig_sub").equals(user)) {
                outMade++;
                outTalk += duration;
            }
        }
        JsonObject out = new JsonObject();
        int handled = inAnswered + outMade;
        out.addProperty("CH", handled);
        out.addProperty("TT", inTalk + outTalk);
        out.addProperty("ATT", handled == 0 ? 0 : (inTalk + outTalk) / handled);
        out.addProperty("IA", inAnswered);
        out.addProperty("IM", inMissed);
        out.addProperty("IAVG", inAnswered == 0 ? 0 : inTalk / inAnswered);
        out.addProperty("OM", outMade);
        out.addProperty("OATT", outTalk);
        out.addProperty("OAvg", outMade == 0 ? 0 : outTalk / outMade);
        return out;
    }

    private static long startOfToday() {
        long now = System.currentTimeMillis();
        return now - now % 86_400_000L;
    }

    public synchronized List<JsonObject> agents(String queue) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : agentsOf(queue, domain())) {
            out.add(agentView(a));
        }
        return out;
    }
}
