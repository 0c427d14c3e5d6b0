// Stand-in for the backend server (not app code): the hosted phone system's API server that the
// app signs in to and calls, run in-process for tests and the start command. HTTPS on 127.0.0.1
// and a free port (self-signed key from backend-tls.p12; BackendTrust makes this JVM trust it):
//   /ns-api/                      object=...&action=... API (ApiHandler), bearer token required
//   /ns-api/oauth2/token/         sign-in grants (TokenService); also /oauth2/token/
//   /ns-api/oauth2/netsapiensJs/  portal JWT + cookie (TokenService.portalJwt)
//   /ns-api/v2/domains/portal/users/<id>/video/conference[/<conference id>]   video meetings
//   /ns-api/v2/domains/portal/users/<id>/video/profile   the user's meeting-host profile
//   /node/                        chat node HTTP read (message read by id: media links); the
//                                 socket port answers the same at any path outside /socket.io
//   /media/<key>                  voicemail/greeting audio and chat media
//   /mlp/devices/create           the licence (device provisioning) lookup: always refused, 403
// plus the realtime socket (Realtime) on a second port. The app reaches it only through its own
// settings: the server host of the login (ns_api_hostname = host()), nodeUrl/nodeSocketUrl.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final String DEFAULT_SEED = "backend-seed.json";
    static final String KEY_STORE = "backend-tls.p12";
    static final char[] KEY_PASSWORD = "standin".toCharArray();

    private final HttpsServer http;
    private final ExecutorService executor;
    private final Realtime realtime;
    private final BackendState state;
    private final TokenService tokens;
    private final ApiHandler api;
    private final String host;
    private final List<Map<String, String>> requestLog = Collections.synchronizedList(new ArrayList<>());
    /** Statuses a test wants given once to the next matching call ("object/action", "*" for any). */
    private final Map<String, Integer> pendingFailures = Collections.synchronizedMap(new LinkedHashMap<>());

    private BackendServer(String seedResource) throws Exception {
        byte[] keyStore = readResource(KEY_STORE);
        SSLContext ssl = serverContext(keyStore);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        host = "127.0.0.1:" + http.getAddress().getPort();
        int socketPort = freePort(loopback);
        Map<String, String> values = new LinkedHashMap<>();
        values.put("apiHost", host);
        values.put("baseUrl", "https://" + host + "/ns-api/");
        values.put("socketHost", "127.0.0.1:" + socketPort);
        values.put("nodeUrl", "https://" + host + "/node/");
        state = new BackendState(BackendState.readSeed(seedResource), "https://" + host, values);
        tokens = new TokenService(state);
        api = new ApiHandler(state, tokens);
        realtime = new Realtime(state, tokens, keyStore, new String(KEY_PASSWORD), socketPort, this::logged);
        state.events = realtime;
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts the stand-in with the default data file. */
    public static BackendServer start() {
        return start(DEFAULT_SEED);
    }

    /** Starts the stand-in with the data file at the given class-path resource. */
    public static BackendServer start(String seedResource) {
        try {
            BackendServer server = new BackendServer(seedResource);
            server.http.start();
            server.realtime.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public void stop() {
        realtime.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ where the app finds it

    /** "127.0.0.1:port": the ns_api_hostname a licence answer carries (the app makes https://<host>/ns-api/). */
    public String host() {
        return host;
    }

    /** UserSession.baseUrl of a signed-in app: https://<host>/ns-api/ */
    public String baseUrl() {
        return "https://" + host + "/ns-api/";
    }

    /** ApiClient.baseUrl: https://<host> */
    public String apiRoot() {
        return "https://" + host;
    }

    /** The chat node's HTTP endpoint (UserSession.nodeUrl); socketUrl() answers the same reads. */
    public String nodeUrl() {
        return "https://" + host + "/node/";
    }

    /**
     * The chat node: realtime socket (UserSession.nodeSocketUrl) and, at any path outside
     * /socket.io, the node's HTTP reads. uiconfig PORTAL_SOCKET_HOSTNAME holds it without https://.
     */
    public String socketUrl() {
        return "https://127.0.0.1:" + realtime.port();
    }

    /** Where the app's licence lookup must be pointed (a setting) so it reaches this machine; it is refused. */
    public String licenceUrl() {
        return "https://" + host + "/mlp/devices/create";
    }

    /**
     * The "server" object a licence answer would carry for this server: ns_api_hostname,
     * client_id, client_secret, srv_record. Tests hand it to LoginFragment.handleMlpResponse.
     */
    public JsonObject serverInfo() {
        JsonObject server = new JsonObject();
        server.addProperty("ns_api_hostname", host);
        synchronized (state) {
            JsonObject client = state.clients.get(0);
            server.addProperty("client_id", BackendState.s(client, "client_id"));
            server.addProperty("client_secret", BackendState.s(client, "client_secret"));
            server.addProperty("srv_record", BackendState.s(state.domainInfo, "srv_record"));
        }
        JsonObject answer = new JsonObject();
        answer.add("server", server);
        return answer;
    }

    // ------------------------------------------------------------------ seed, inspect, fail

    public BackendState state() {
        return state;
    }

    public TokenService tokens() {
        return tokens;
    }

    /** The next call matching object/action ("*" for any part) is answered with this status once. */
    public void failNext(String object, String action, int status) {
        pendingFailures.put(object + "/" + action, status);
    }

    /** Every request served so far: its form parameters, path, method, object, action, status. */
    public List<Map<String, String>> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Requests seen for object/action. */
    public int count(String object, String action) {
        int n = 0;
        for (Map<String, String> entry : requests()) {
            if (object.equals(entry.get("object")) && action.equals(entry.get("action"))) {
                n++;
            }
        }
        return n;
    }

    /** "user@domain" of every connected realtime socket. */
    public List<String> socketUsers() {
        return realtime.connectedUsers();
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = logged(ApiRequest.read(exchange));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    /** Answers a request (of either port) and notes it in the request log. */
    private Reply logged(ApiRequest request) {
        Reply reply;
        try {
            reply = route(request);
        } catch (RuntimeException e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        Map<String, String> entry = new LinkedHashMap<>(request.params);
        entry.put("method", request.method);
        entry.put("path", request.path);
        entry.put("object", request.get("object", ""));
        entry.put("action", request.get("action", ""));
        entry.put("grant_type", request.get("grant_type", ""));
        entry.put("status", Integer.toString(reply.status));
        requestLog.add(entry);
        return reply;
    }

    private Reply route(ApiRequest r) {
        String path = r.path;
        if (path.startsWith("/mlp/")) {
            // The licence lookup stays in force: this stand-in never grants a licence.
            return Reply.error(403, "forbidden", "No licence for this device");
        }
        if (path.startsWith("/media/")) {
            String key = path.substring("/media/".length());
            byte[] bytes = state.mediaBytes(key);
            return bytes == null ? Reply.error(404, "not_found", "no such media") : new Reply(200, bytes, state.mediaType(key));
        }
        Integer forced = takeFailure(r);
        if (forced != null) {
            return Reply.error(forced, "forced", "status " + forced + " set by the test");
        }
        if (path.endsWith("oauth2/token/") || path.endsWith("oauth2/token")) {
            return tokens.grant(r);
        }
        if (path.endsWith("oauth2/netsapiensJs/") || path.endsWith("oauth2/netsapiensJs")) {
            return tokens.portalJwt(r);
        }
        if (path.contains("/v2/domains/")) {
            return portal(r);
        }
        if (path.startsWith("/node") || path.equals("/") || path.isEmpty()) {
            // The chat node's HTTP reads (also at the root of the socket port).
            return api.handle(r);
        }
        if (path.equals("/ns-api/") || path.equals("/ns-api")) {
            return api.handle(r);
        }
        return Reply.error(404, "not_found", "no such path " + path);
    }

    private Integer takeFailure(ApiRequest r) {
        synchronized (pendingFailures) {
            String object = r.get("object", r.path.contains("oauth2/token") ? "oauth2" : "");
            String action = r.get("action", r.path.contains("oauth2/token") ? "token" : "");
            for (String key : new String[]{object + "/" + action, object + "/*", "*/" + action, "*/*"}) {
                Integer status = pendingFailures.remove(key);
                if (status != null) {
                    return status;
                }
            }
            return null;
        }
    }

    /** v2/domains/portal/users/<id>/video/conference: GET the list, POST {"participants":[...]}; /<id> GET or DELETE. */
    private Reply portal(ApiRequest r) {
        TokenService.Token token = tokens.portal(r.bearer());
        if (token == null) {
            return Reply.error(401, "invalid_token", "Missing, unknown or expired token");
        }
        String path = r.path;
        if (path.replaceAll("/+$", "").endsWith("/video/profile") && r.method.equals("GET")) {
            return Reply.ok(state.videoProfile(token.subscriber));
        }
        int at = path.indexOf("/video/conference");
        if (at < 0) {
            return Reply.error(400, "unsupported", "not served: " + path);
        }
        String rest = path.substring(at + "/video/conference".length()).replaceAll("^/+|/+$", "");
        JsonObject caller = token.subscriber;
        switch (r.method) {
            case "GET":
                if (rest.isEmpty()) {
                    return Reply.ok(state.readConferences(caller));
                }
                JsonObject one = state.conference(caller, rest);
                return one == null ? Reply.error(400, "not_found", "no such meeting") : Reply.ok(one);
            case "DELETE":
                return state.deleteConference(caller, rest) ? Reply.accepted(null) : Reply.error(400, "not_found", "no such meeting");
            case "POST":
            case "PUT": {
                List<String> participants = new ArrayList<>();
                JsonElement list = r.json != null && r.json.has("participants") ? r.json.get("participants")
                        : r.get("participants") != null ? JsonParser.parseString(r.get("participants")) : new JsonArray();
                if (list.isJsonArray()) {
                    for (JsonElement p : list.getAsJsonArray()) {
                        participants.add(p.getAsString());
                    }
                }
                return Reply.json(201, state.createConference(caller, participants, r.get("subject")));
            }
            default:
                return Reply.error(405, "method", "method not allowed");
        }
    }

    // ------------------------------------------------------------------ TLS

    static SSLContext serverContext(byte[] keyStoreBytes) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.ByteArrayInputStream(keyStoreBytes), KEY_PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASSWORD);
        // The first TLS provider: under Robolectric that is Conscrypt, since the JDK's own TLS
        // cannot start there (its EC setup fails on Conscrypt's EC parameters).
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static byte[] readResource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("resource not found: " + name);
            }
            return ApiRequest.readAll(in);
        }
    }

    private static int freePort(InetAddress address) throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, address)) {
            s.setReuseAddress(true);
            return s.getLocalPort();
        }
    }

    @Override
    public String toString() {
        return "BackendServer " + baseUrl() + " socket " + socketUrl();
    }
}
