package app.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.linphone.core.Address;
import org.linphone.core.Call;

import java.util.HashMap;

/**
 * Small static string helpers shared by the app: joining values into a String or a StringBuilder,
 * building API URLs and parameter maps, and naming the app's numbered states and request types.
 */
public final class StringFormatter {

    /** State values as the app stores them (1..4); see {@link app.state.StateMapper}. */
    private static final String[] STATE_NAMES = {"START", "LOADING", "DATA", "ERROR"};

    /** Video-conference request types (1..3) passed to the request callbacks. */
    private static final String[] REQUEST_TYPE_NAMES = {"DEFAULT", "CREATE_CONFERENCE", "MEETING_LIST"};

    private StringFormatter() {
    }

    /** The parts joined as text; a StringBuilder part gives its current text. */
    public static String concat(Object... parts) {
        return builderOf(parts).toString();
    }

    /** Same as {@link #concat(Object...)}. */
    public static String format(Object... parts) {
        return concat(parts);
    }

    /** A new StringBuilder holding the parts joined, ready for further appends. */
    public static StringBuilder builderOf(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** The prefix followed by the value: prefix(" ", "Ann") gives " Ann". */
    public static String prefix(String prefix, Object value) {
        return prefix + value;
    }

    /** The pad followed by the number: zeroPad("0", 7) gives "07". */
    public static String zeroPad(String pad, int value) {
        return pad + value;
    }

    /**
     * Joins an API base and a path. A base that does not end in the API root "/ns-api/" gets it
     * inserted ("https://host" + "oauth2/token/" gives "https://host/ns-api/oauth2/token/"); an
     * empty base gives the bare path.
     */
    public static String joinPath(String base, String path) {
        if (base == null || base.length() == 0) {
            return path;
        }
        String root = base;
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        if (!root.endsWith("/ns-api/")) {
            root = root + "ns-api/";
        }
        return root + path;
    }

    /** Appends the joined URL of {@link #joinPath(String, String)} to the builder and returns the builder's text. */
    public static String joinPath(StringBuilder builder, String base, String path) {
        builder.append(joinPath(base, path));
        return builder.toString();
    }

    /** A mutable map of the two pairs, e.g. the "object"/"action" parameters of an API call. */
    public static HashMap<String, String> mapOf(String key1, String value1, String key2, String value2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    /** The name of a stored state value (1 START, 2 LOADING, 3 DATA, 4 ERROR). */
    public static String stateName(int state) {
        if (state >= 1 && state <= STATE_NAMES.length) {
            return STATE_NAMES[state - 1];
        }
        return "UNKNOWN(" + state + ")";
    }

    /** The request type value itself: the request and its callbacks report under it. */
    public static int requestId(int requestType) {
        return requestType;
    }

    /** The name of a conference request type (1 DEFAULT, 2 CREATE_CONFERENCE, 3 MEETING_LIST). */
    public static String requestTypeName(int requestType) {
        if (requestType >= 1 && requestType <= REQUEST_TYPE_NAMES.length) {
            return REQUEST_TYPE_NAMES[requestType - 1];
        }
        return "UNKNOWN(" + requestType + ")";
    }

    /** The user part (number or extension) of the call's remote address; "" without a call. */
    public static String getRemoteUid(Call call) {
        if (call == null) {
            return "";
        }
        Address address = call.getRemoteAddress();
        if (address == null || address.getUsername() == null) {
            return "";
        }
        return address.getUsername();
    }

    /** Inflates the layout with the parent's context. */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
