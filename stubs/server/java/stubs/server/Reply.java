// Stand-in for the backend server (not app code): one answer of the stand-in (status, body,
// headers).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final byte[] body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply ok(JsonElement body) {
        return json(200, body);
    }

    /** Writes answer 202 with a small JSON body, as the API does for create/update/delete. */
    static Reply accepted(JsonElement body) {
        return json(202, body == null ? new JsonObject() : body);
    }

    static Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("error", code);
        o.addProperty("message", message);
        return json(status, o);
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
