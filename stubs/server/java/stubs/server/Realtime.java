// Stand-in for the backend server (not app code): its realtime socket (the chat node the app's
// socket.io client connects to, query "token=<access token>"). Served with netty-socketio over
// TLS. A connection joins the rooms of its user and domain; writes of BackendState come out as
// events: uc-mesg (chat/SMS message), chatavailable (users online), contacts-domain and presence
// (presence), vmail-new (new voicemail), callqueue-update (caller waiting/left), agents-update
// (agent status changed), queues-update (queue counts changed).
package stubs.server;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

final class Realtime implements BackendState.Events {
    static final String MESSAGE = "uc-mesg";
    static final String AVAILABLE = "chatavailable";
    /** Presence {aor_user, presence}: the chat bubble listens to contacts-domain, the main screen to presence. */
    static final String PRESENCE = "contacts-domain";
    static final String PRESENCE_MAIN = "presence";
    static final String VOICEMAIL = "vmail-new";
    static final String QUEUE = "callqueue-update";
    static final String AGENT = "agents-update";
    static final String QUEUES = "queues-update";

    private final SocketIOServer server;
    private final TokenService tokens;
    private final BackendState state;
    private final int port;
    /** Connection id to "user@domain". */
    private final Map<java.util.UUID, String> users = new ConcurrentHashMap<>();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-realtime");
        t.setDaemon(true);
        return t;
    });

    /**
     * @param http answers plain HTTP requests on this port (paths outside /socket.io), so one
     *             node URL serves both the socket and the node's HTTP reads
     */
    Realtime(BackendState state, TokenService tokens, byte[] keyStore, String password, int port,
             Function<ApiRequest, Reply> http) {
        this.state = state;
        this.tokens = tokens;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setKeyStore(new ByteArrayInputStream(keyStore));
        config.setKeyStorePassword(password);
        config.setKeyStoreFormat("PKCS12");
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.setUseLinuxNativeEpoll(false);
        // A result with store params: the library's SUCCESSFUL_AUTHORIZATION constant has none and fails.
        config.setAuthorizationListener(data -> userOf(data) != null
                ? new AuthorizationResult(true, new LinkedHashMap<>()) : AuthorizationResult.FAILED_AUTHORIZATION);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // After the encoders, so the answer passes them (the compressor pairs answers with requests it saw).
                pipeline.addAfter(pipeline.get(HTTP_COMPRESSION) != null ? HTTP_COMPRESSION : HTTP_ENCODER, "node-http", new NodeHttp(http));
            }
        });
        server.addConnectListener(this::connected);
        server.addDisconnectListener(this::disconnected);
    }

    void start() {
        server.start();
    }

    void stop() {
        later.shutdownNow();
        server.stop();
    }

    int port() {
        return port;
    }

    /** The user of a handshake: query token/access_token, auth {token}, or a bearer header. */
    private String userOf(HandshakeData data) {
        String token = data.getSingleUrlParam("token");
        if (token == null) {
            token = data.getSingleUrlParam("access_token");
        }
        Object auth = data.getAuthToken();
        if (token == null && auth instanceof Map<?, ?> map) {
            Object t = map.get("token");
            token = t == null ? null : t.toString();
        }
        if (token == null) {
            String header = data.getHttpHeaders().get("Authorization");
            if (header != null && header.startsWith("Bearer ")) {
                token = header.substring(7).trim();
            }
        }
        TokenService.Token t = tokens.access(token);
        return t == null ? null : BackendState.uid(t.subscriber);
    }

    private void connected(SocketIOClient client) {
        String uid = userOf(client.getHandshakeData());
        if (uid == null) {
            client.disconnect();
            return;
        }
        users.put(client.getSessionId(), uid);
        client.joinRoom(uid);
        String domain = uid.substring(uid.indexOf('@') + 1);
        client.joinRoom("domain:" + domain);
        String user = uid.substring(0, uid.indexOf('@'));
        // The client takes events only once its connect is through (events it gets earlier it hands
        // on with the event name as first argument); the first ones follow after a while.
        later.schedule(() -> {
            state.setPresence(user, "open");
            toDomain(domain, AVAILABLE, online(domain));
        }, 1500, TimeUnit.MILLISECONDS);
    }

    private void disconnected(SocketIOClient client) {
        String uid = users.remove(client.getSessionId());
        if (uid == null || users.containsValue(uid)) {
            return;
        }
        String domain = uid.substring(uid.indexOf('@') + 1);
        state.setPresence(uid.substring(0, uid.indexOf('@')), "closed");
        toDomain(domain, AVAILABLE, online(domain));
    }

    /** The users of a domain with a connection, as extensions. */
    JsonArray online(String domain) {
        Set<String> set = new TreeSet<>();
        for (String uid : users.values()) {
            if (uid.endsWith("@" + domain)) {
                set.add(uid.substring(0, uid.indexOf('@')));
            }
        }
        JsonArray out = new JsonArray();
        set.forEach(out::add);
        return out;
    }

    /** "user@domain" of every live connection. */
    List<String> connectedUsers() {
        return new ArrayList<>(users.values());
    }

    @Override
    public void toUser(String uid, String event, JsonElement data) {
        server.getRoomOperations(uid).sendEvent(event, plain(data));
    }

    @Override
    public void toDomain(String domain, String event, JsonElement data) {
        server.getRoomOperations("domain:" + domain).sendEvent(event, plain(data));
    }

    /** Plain HTTP on the socket port: the node's HTTP reads (message read by id for media links). */
    private static final class NodeHttp extends ChannelInboundHandlerAdapter {
        private final Function<ApiRequest, Reply> http;

        NodeHttp(Function<ApiRequest, Reply> http) {
            this.http = http;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest request)) {
                super.channelRead(ctx, msg);
                return;
            }
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            if (uri.path().startsWith("/socket.io")) {
                super.channelRead(ctx, msg);
                return;
            }
            try {
                byte[] body = new byte[request.content().readableBytes()];
                request.content().readBytes(body);
                int q = request.uri().indexOf('?');
                ApiRequest r = ApiRequest.parse(request.method().name(), uri.path(), q < 0 ? null : request.uri().substring(q + 1),
                        request.headers().get("Authorization"), request.headers().get("Content-Type"), body);
                Reply reply = http.apply(r);
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
                response.headers().set("Content-Type", reply.contentType);
                response.headers().set("Content-Length", reply.body.length);
                reply.headers.forEach((k, v) -> response.headers().add(k, v));
                ctx.writeAndFlush(response);
            } finally {
                ReferenceCountUtil.release(msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("backend stand-in socket port: " + cause);
            cause.printStackTrace();
            ctx.close();
        }
    }

    /** Gson tree to maps, lists and plain values, which the socket library writes as JSON. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }
}
