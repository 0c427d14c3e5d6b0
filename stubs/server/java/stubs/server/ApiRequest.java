// Stand-in for the backend server (not app code): one HTTP request to the stand-in, with its
// parameters gathered from the query string and the body (form-encoded, multipart or JSON), as
// the app's Volley requests, raw form posts, multipart uploads and JSON posts send them.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ApiRequest {
    public final String method;
    public final String path;
    /** Query and body parameters; body values win over query values of the same name. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** File parts of a multipart body, by part name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileTypes = new LinkedHashMap<>();
    /** The JSON body, when the body is a JSON object. */
    public JsonObject json;
    public final String authorization;

    private ApiRequest(String method, String path, String authorization) {
        this.method = method;
        this.path = path;
        this.authorization = authorization;
    }

    public static ApiRequest read(HttpExchange exchange) throws IOException {
        return parse(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"),
                readAll(exchange.getRequestBody()));
    }

    static ApiRequest parse(String method, String path, String query, String auth, String contentType, byte[] body) {
        ApiRequest request = new ApiRequest(method.toUpperCase(Locale.ROOT), path, auth);
        if (query != null) {
            parseForm(query, request.params);
        }
        if (body.length > 0) {
            String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/")) {
                request.parseMultipart(body, boundaryOf(contentType));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (type.contains("json") || text.startsWith("{")) {
                    request.parseJson(text);
                } else {
                    parseForm(text, request.params);
                }
            }
        }
        return request;
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** The first non-empty value among the given parameter names. */
    public String first(String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    public String bearer() {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }

    private void parseJson(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                json = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonElement value = entry.getValue();
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } catch (RuntimeException e) {
            parseForm(text, params);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A raw value with a stray '%' is kept as sent.
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = part.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, data);
                        fileTypes.put(name, contentTypeOf(headers));
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String attribute) {
        String lower = headers.toLowerCase(Locale.ROOT);
        int at = lower.indexOf("; " + attribute + "=\"");
        if (at < 0) {
            at = lower.indexOf(";" + attribute + "=\"");
            if (at < 0) {
                return null;
            }
            at += 1;
        } else {
            at += 2;
        }
        int begin = at + attribute.length() + 2;
        int end = headers.indexOf('"', begin);
        return end < 0 ? null : headers.substring(begin, end);
    }

    private static String contentTypeOf(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                return line.substring(13).trim();
            }
        }
        return "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
