/*
 * Supplies one shared DataEncoder that turns any object into JSON with Gson, either written to a
 * Writer or returned as a String.
 */
package serialization;

import com.google.firebase.encoders.DataEncoder;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;

/** Encodes crash events as JSON. */
public final class EventTransform {
    public static final DataEncoder ENCODER = new DataEncoder() {
        // One Gson instance serves both encode methods.
        private final Gson gson = new Gson();

        @Override
        public void encode(Object value, Writer writer) throws IOException {
            writer.write(gson.toJson(value));
        }

        @Override
        public String encode(Object value) {
            return gson.toJson(value);
        }
    };
}
