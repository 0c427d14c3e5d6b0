// Stand-in for the backend server (not app code): its sign-in service. oauth2/token/ grants
// (password, refresh_token, google, office, and the MFA step that follows a grant answered with
// mfa_required), the portal JWT call, and the bearer-token check of every other call. A plain
// stand-in: the seeded subscribers' passwords and SSO id tokens are accepted, others refused.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TokenService {
    static final String ACCESS = "access";
    static final String REFRESH = "refresh";
    static final String MFA = "mfa";
    static final String JWT = "jwt";

    static final class Token {
        final String value;
        final String kind;
        final JsonObject subscriber;
        volatile long expiresAt;
        volatile boolean revoked;

        Token(String value, String kind, JsonObject subscriber, long expiresAt) {
            this.value = value;
            this.kind = kind;
            this.subscriber = subscriber;
            this.expiresAt = expiresAt;
        }

        boolean live() {
            return !revoked && System.currentTimeMillis() < expiresAt;
        }
    }

    private final BackendState state;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long accessLifetimeSeconds = 3600;

    TokenService(BackendState state) {
        this.state = state;
    }

    private String newValue() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Token issue(String kind, JsonObject sub, long lifetimeSeconds) {
        Token t = new Token(newValue(), kind, sub, System.currentTimeMillis() + lifetimeSeconds * 1000L);
        tokens.put(t.value, t);
        return t;
    }

    /** The live access token of a bearer header value, or null (the call then gets 401). */
    Token access(String bearer) {
        Token t = bearer == null ? null : tokens.get(bearer);
        return t != null && t.kind.equals(ACCESS) && t.live() ? t : null;
    }

    /** A live token issued while MFA is pending: it may not call the API ("Invalid Scope"). */
    boolean isPendingMfa(String bearer) {
        Token t = bearer == null ? null : tokens.get(bearer);
        return t != null && t.kind.equals(MFA) && t.live();
    }

    /** The portal accepts the access token or a JWT from the portal JWT call. */
    Token portal(String bearer) {
        Token t = bearer == null ? null : tokens.get(bearer);
        return t != null && (t.kind.equals(ACCESS) || t.kind.equals(JWT)) && t.live() ? t : null;
    }

    private boolean clientOk(String id, String secret) {
        synchronized (state) {
            for (JsonObject c : state.clients) {
                if (BackendState.s(c, "client_id").equals(id) && BackendState.s(c, "client_secret").equals(secret)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** POST oauth2/token/ */
    Reply grant(ApiRequest r) {
        Reply mfa = mfaStep(r);
        if (mfa != null) {
            return mfa;
        }
        if (!clientOk(r.get("client_id", ""), r.get("client_secret", ""))) {
            return Reply.error(400, "invalid_client", "Unknown client_id or wrong client_secret");
        }
        String grant = r.get("grant_type", "");
        switch (grant) {
            case "password": {
                JsonObject sub = state.subscriberByLogin(r.get("username"));
                if (sub == null || !BackendState.s(sub, "password").equals(r.get("password", ""))) {
                    return Reply.error(403, "invalid_grant", "Invalid username or password");
                }
                return signedIn(sub);
            }
            case "refresh_token": {
                Token old = tokens.get(r.get("refresh_token", ""));
                if (old == null || !old.kind.equals(REFRESH) || !old.live()) {
                    return Reply.error(403, "invalid_grant", "Invalid refresh token");
                }
                // A refresh token stays valid until it is revoked: the answer carries it again.
                return Reply.ok(tokenAnswer(old.subscriber, old));
            }
            case "google":
            case "office":
                return ssoGrant(grant, r);
            default:
                return Reply.error(400, "unsupported_grant_type", "Unsupported grant_type " + grant);
        }
    }

    private Reply signedIn(JsonObject sub) {
        if (BackendState.flag(sub, "mfa")) {
            Token pending = issue(MFA, sub, 600);
            JsonObject o = new JsonObject();
            o.addProperty("mfa", "mfa_required");
            o.addProperty("scope", "mfa_required");
            o.addProperty("mfa_type", "password");
            o.addProperty("access_token", pending.value);
            o.addProperty("uid", BackendState.uid(sub));
            o.addProperty("login", BackendState.uid(sub));
            o.addProperty("user_login", BackendState.uid(sub));
            return Reply.ok(o);
        }
        return Reply.ok(tokenAnswer(sub));
    }

    /**
     * The step after mfa_required: the pending token (bearer header, or access_token, mfa_token
     * or token parameter) with password = the subscriber's mfa_code, or its password when it has none.
     */
    private Reply mfaStep(ApiRequest r) {
        Token pending = null;
        for (String candidate : new String[]{r.bearer(), r.get("mfa_token"), r.get("access_token"), r.get("token")}) {
            Token t = candidate == null ? null : tokens.get(candidate);
            if (t != null && t.kind.equals(MFA)) {
                pending = t;
                break;
            }
        }
        if (pending == null) {
            return null;
        }
        if (!pending.live()) {
            return Reply.error(403, "invalid_grant", "MFA request expired");
        }
        JsonObject sub = pending.subscriber;
        String expected = BackendState.s(sub, "mfa_code").isEmpty() ? BackendState.s(sub, "password") : BackendState.s(sub, "mfa_code");
        if (!expected.equals(r.first("password", "mfa_code", "code"))) {
            return Reply.error(403, "invalid_grant", "Wrong password");
        }
        pending.revoked = true;
        return Reply.ok(tokenAnswer(sub));
    }

    /**
     * google/office grant: the id token names an e-mail; its subscribers decide the answer (none:
     * scope no_subscriber; several: the list to choose from; one, or the one named by username:
     * tokens). username with the subscriber's password links a new e-mail (enrolment).
     */
    private Reply ssoGrant(String provider, ApiRequest r) {
        String email = null;
        synchronized (state) {
            for (JsonObject t : state.ssoTokens) {
                if (BackendState.s(t, "provider").equals(provider) && BackendState.s(t, "id_token").equals(r.get("idtoken", ""))) {
                    email = BackendState.s(t, "email");
                }
            }
        }
        if (email == null) {
            return Reply.error(403, "invalid_grant", "The " + provider + " id token was not accepted");
        }
        List<JsonObject> matches = subscribersWithEmail(email);
        String username = r.get("username");
        if (username != null) {
            JsonObject sub = state.subscriberByLogin(username);
            if (sub != null && matches.contains(sub)) {
                return signedIn(sub);
            }
            if (sub != null && BackendState.s(sub, "password").equals(r.get("password"))) {
                synchronized (state) {
                    if (!sub.has("sso_emails")) {
                        sub.add("sso_emails", new JsonArray());
                    }
                    sub.getAsJsonArray("sso_emails").add(email);
                }
                return signedIn(sub);
            }
            if (!matches.isEmpty() || sub != null) {
                return Reply.error(403, "invalid_grant", "The account is not linked to this subscriber");
            }
        }
        if (matches.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("scope", "no_subscriber");
            o.addProperty("email", email);
            return Reply.ok(o);
        }
        if (matches.size() == 1) {
            return signedIn(matches.get(0));
        }
        JsonArray list = new JsonArray();
        for (JsonObject sub : matches) {
            JsonObject o = new JsonObject();
            o.addProperty("subscriber_login", BackendState.uid(sub));
            o.addProperty("name", BackendState.fullName(sub));
            o.addProperty("user", BackendState.s(sub, "user"));
            o.addProperty("domain", BackendState.s(sub, "domain"));
            o.addProperty("email", email);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("subscribers", list);
        return Reply.ok(o);
    }

    private List<JsonObject> subscribersWithEmail(String email) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (state) {
            for (JsonObject sub : state.subscribers) {
                boolean linked = BackendState.s(sub, "email").equalsIgnoreCase(email);
                if (sub.has("sso_emails")) {
                    for (var e : sub.getAsJsonArray("sso_emails")) {
                        linked |= e.getAsString().equalsIgnoreCase(email);
                    }
                }
                if (linked) {
                    out.add(sub);
                }
            }
        }
        return out;
    }

    private JsonObject tokenAnswer(JsonObject sub) {
        return tokenAnswer(sub, issue(REFRESH, sub, 30L * 86400));
    }

    private JsonObject tokenAnswer(JsonObject sub, Token refresh) {
        Token access = issue(ACCESS, sub, accessLifetimeSeconds);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access.value);
        o.addProperty("refresh_token", refresh.value);
        o.addProperty("expires_in", accessLifetimeSeconds);
        o.addProperty("token_type", "Bearer");
        o.addProperty("scope", BackendState.s(sub, "scope"));
        o.addProperty("uid", BackendState.uid(sub));
        o.addProperty("login", BackendState.uid(sub));
        o.addProperty("user", BackendState.s(sub, "user"));
        o.addProperty("domain", BackendState.s(sub, "domain"));
        o.addProperty("territory", BackendState.s(state.domainInfo, "reseller"));
        o.addProperty("displayName", BackendState.fullName(sub));
        return o;
    }

    /**
     * The portal JWT call: Basic client_id:client_secret (or the user's bearer token), body
     * grant_type=refresh_token with a live refresh token; answers JSON {jwt, cookie} and the
     * cookie as Set-Cookie.
     */
    Reply portalJwt(ApiRequest r) {
        String basic = r.authorization;
        boolean client = false;
        if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            client = colon > 0 && clientOk(pair.substring(0, colon), pair.substring(colon + 1));
        } else {
            client = clientOk(r.get("client_id", ""), r.get("client_secret", ""));
        }
        Token refresh = tokens.get(r.get("refresh_token", ""));
        if (refresh == null || !refresh.kind.equals(REFRESH) || !refresh.live()) {
            return Reply.error(403, "invalid_grant", "Invalid refresh token");
        }
        // A signed-in app may show its access token instead of the client credentials.
        Token access = access(r.bearer());
        if (!client && (access == null || access.subscriber != refresh.subscriber)) {
            return Reply.error(401, "invalid_client", "Client authentication failed");
        }
        Token jwt = issue(JWT, refresh.subscriber, accessLifetimeSeconds);
        String cookie = "portal_session=" + newValue() + "; Path=/; Secure; HttpOnly";
        JsonObject o = new JsonObject();
        o.addProperty("jwt", jwt.value);
        o.addProperty("cookie", cookie);
        o.addProperty("expires_in", accessLifetimeSeconds);
        return Reply.ok(o).header("Set-Cookie", cookie);
    }

    // ------------------------------------------------------------------ test controls

    /** Every access token and JWT issued so far expires now (later calls with them get 401). */
    public void expireAccessTokens() {
        for (Token t : tokens.values()) {
            if (t.kind.equals(ACCESS) || t.kind.equals(JWT)) {
                t.expiresAt = 0;
            }
        }
    }

    /** Revokes every token of a user (refresh tokens too: the next refresh is refused with 403). */
    public void revokeTokens(String user) {
        for (Token t : tokens.values()) {
            if (BackendState.s(t.subscriber, "user").equals(user)) {
                t.revoked = true;
            }
        }
    }

    /** Lifetime of access tokens issued from now on (default 3600 s). */
    public void setAccessTokenLifetime(long seconds) {
        accessLifetimeSeconds = seconds;
    }

    /** Live access tokens of a user (the ones the app may hold). */
    public List<String> liveAccessTokens(String user) {
        List<String> out = new ArrayList<>();
        for (Token t : tokens.values()) {
            if (t.kind.equals(ACCESS) && t.live() && BackendState.s(t.subscriber, "user").equals(user)) {
                out.add(t.value);
            }
        }
        return out;
    }

    /** Issues tokens for a seeded user as a completed sign-in would (for tests starting signed in). */
    public JsonObject signIn(String login) {
        JsonObject sub = state.subscriberByLogin(login);
        return sub == null ? null : tokenAnswer(sub);
    }
}
