package api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.z_2;

import app.chat.ChatMessageRequest;
import app.session.UserSession;
import network.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's HTTP holder: the API host and tokens of the session, and blocking form POSTs to the
 * API (run them off the main thread). Object/action calls go to the session's API URL
 * (https://host/ns-api/); the bearer token is sent when asked for.
 */
public final class ApiClient {
    private static final String TAG = "ApiClient";

    /** "https://host" of the API, without "/ns-api/". */
    public static String baseUrl = "";
    /** Bearer token of the API. */
    public static String accessToken = "";
    public static String refreshToken = "";
    /** Index of the voicemail greeting the subscriber uses. */
    public static int voicemailGreeting;

    private ApiClient() {
    }

    /** Chat thread id of a sorted participant string: the hex MD5 of its UTF-8 bytes. */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True for the image extensions (or mime subtypes) the chat sends as pictures. */
    public static boolean isImageType(String type) {
        if (type == null) {
            return false;
        }
        String t = type.toLowerCase(Locale.US);
        if (t.contains("/")) {
            t = t.substring(t.indexOf('/') + 1);
        }
        return t.equals("jpg") || t.equals("jpeg") || t.equals("png") || t.equals("gif") || t.equals("bmp") || t.equals("webp") || t.equals("heic");
    }

    /** Reads a whole response body as UTF-8 text. */
    public static String parseResponse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        String body = out.toString("UTF-8");
        Log.d(TAG, "response: " + body.length() + " chars");
        return body;
    }

    private static String apiUrl() {
        String url = UserSession.instance == null ? null : UserSession.instance.baseUrl;
        if (url == null || url.isEmpty()) {
            url = baseUrl + "/ns-api/";
        }
        return url;
    }

    private static String objectBody(String object, String action, String data) {
        StringBuilder body = new StringBuilder("object=").append(object).append("&action=").append(action);
        if (data != null && !data.isEmpty()) {
            if (!data.startsWith("&")) {
                body.append('&');
            }
            body.append(data);
        }
        return body.toString();
    }

    /**
     * One form POST. Returns the body of a 2xx answer; any other status throws IOException with
     * the status in its message.
     */
    private static Response execute(String url, String body, int connectTimeout, int readTimeout, boolean auth,
                                    String userAgent, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout : 12000);
            conn.setReadTimeout(readTimeout > 0 ? readTimeout : 40000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (auth && accessToken != null && !accessToken.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                InputStream err = conn.getErrorStream();
                String text = err == null ? "" : parseResponse(err);
                throw new IOException("HTTP " + status + " from " + url + ": " + text);
            }
            Response response = new Response();
            response.body = parseResponse(conn.getInputStream());
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    response.headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /** Connect timeout of the options; -1 means the default. */
    private static int timeout(RequestOptions options) {
        return options == null || options.timeoutMs < 0 ? 0 : options.timeoutMs;
    }

    private static final class Response {
        String body;
        final HashMap<String, String> headers = new HashMap<>();
    }

    /** object/action POST to the API; returns the body, or null when it failed. */
    public static String post(String object, String action, String data, String userAgent, boolean auth) {
        try {
            return execute(apiUrl(), objectBody(object, action, data), 0, 0, auth, userAgent, null).body;
        } catch (IOException e) {
            Log.w(TAG, "post " + object + "/" + action + ": " + e.getMessage());
            return null;
        }
    }

    /** POST of a prepared form body to a URL with the bearer token. */
    public static String post(String url, String data, RequestOptions options, RequestQueue queue) {
        try {
            return execute(url, data, timeout(options), 0, true, null, null).body;
        } catch (IOException e) {
            Log.w(TAG, "post: " + e.getMessage());
            return null;
        }
    }

    public static String postForm(String url, String data, RequestOptions options, String userAgent) {
        try {
            return execute(url, data, timeout(options), 0, true, userAgent, null).body;
        } catch (IOException e) {
            Log.w(TAG, "postForm: " + e.getMessage());
            return null;
        }
    }

    public static JSONObject postForJson(String object, String action, String data, String userAgent, boolean auth) {
        try {
            String body = execute(apiUrl(), objectBody(object, action, data), 0, 0, auth, userAgent, null).body;
            return new JSONObject(body);
        } catch (Exception e) {
            Log.w(TAG, "postForJson " + object + "/" + action + ": " + e.getMessage());
            return null;
        }
    }

    public static JSONArray requestArray(String object, String action, String data, String userAgent, boolean auth) {
        try {
            String body = execute(apiUrl(), objectBody(object, action, data), 0, 0, auth, userAgent, null).body;
            return new JSONArray(body);
        } catch (Exception e) {
            Log.w(TAG, "requestArray " + object + "/" + action + ": " + e.getMessage());
            return null;
        }
    }

    /** object/action POST to the API; returns the body, or null when it failed. */
    public static String request(String object, String action, String data, String userAgent, boolean auth) {
        return post(object, action, data, userAgent, auth);
    }

    /**
     * POST to a URL signed with Basic client credentials (Base64 of id:secret); returns the fields
     * of the JSON answer (the portal JWT call: "jwt", "cookie"), the response headers and the body
     * under "body". A failed call gives an empty map.
     */
    public static HashMap<String, String> request(String url, String data, RequestOptions options, String basicCredentials, String userAgent) {
        HashMap<String, String> headers = new HashMap<>();
        boolean basic = basicCredentials != null && !basicCredentials.trim().isEmpty();
        if (basic) {
            // Base64.DEFAULT output ends in a line break, which a header value cannot hold.
            headers.put("Authorization", "Basic " + basicCredentials.replaceAll("\\s", ""));
        }
        HashMap<String, String> result = new HashMap<>();
        try {
            Response response = execute(url, data, timeout(options), 0, !basic, userAgent, headers);
            result.putAll(response.headers);
            result.put("body", response.body);
            try {
                JSONObject json = new JSONObject(response.body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, json.optString(key));
                }
            } catch (org.json.JSONException notJson) {
                // headers and body only
            }
        } catch (IOException e) {
            Log.w(TAG, "request: " + e.getMessage());
            result.clear();
        }
        return result;
    }

    public static String request(String url, String data, RequestOptions options, Map<String, String> headers) {
        try {
            return execute(url, data, timeout(options), 0, true, null, headers).body;
        } catch (IOException e) {
            Log.w(TAG, "request: " + e.getMessage());
            return null;
        }
    }

    public static String requestWithTimeouts(String url, String data, RequestOptions options, int connectTimeout, int readTimeout,
                                             boolean auth, Map<String, String> headers) {
        try {
            return execute(url, data, connectTimeout, readTimeout, auth, null, headers).body;
        } catch (IOException e) {
            Log.w(TAG, "requestWithTimeouts: " + e.getMessage());
            return null;
        }
    }

    public static String sendRequest(String url, String data, RequestOptions options, int connectTimeout, int readTimeout,
                                     boolean auth, String userAgent) {
        try {
            return execute(url, data, connectTimeout, readTimeout, auth, userAgent, null).body;
        } catch (IOException e) {
            Log.w(TAG, "sendRequest: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends a media chat message (base64 data) through the queue. The sender is the attendee when
     * attendeeId is given, else the from number.
     */
    public static void postMessage(String fromNumber, String destination, String data, String sessionId, Context context,
                                   String messageType, String mediaType, Uri uri, RequestQueue queue,
                                   String attendeeId, String instanceId) {
        String userAgent = com.lanralin.snapmobileandroid.utilities.VolleyUtility.buildUserAgent(context);
        ChatMessageRequest request = new ChatMessageRequest(apiUrl(), new z_2(context),
                error -> Log.w(TAG, "media message not sent: " + error),
                mediaType, data, sessionId, messageType, attendeeId, instanceId, fromNumber, destination, userAgent);
        Log.d(TAG, "posting media message " + uri + " to session " + sessionId);
        queue.add(request);
    }
}
