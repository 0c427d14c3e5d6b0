/*
 * Parses a GMT server timestamp and renders it relative to the current time, returning an empty
 * string for empty input and the input itself when it cannot be parsed.
 */
package formatting;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows a call's start time (server time, GMT "yyyy-MM-dd HH:mm:ss") relative to now: "Just now",
 * "5 minutes ago", "Yesterday"...
 */
public final class RelativeTimeFormatter {
    private RelativeTimeFormatter() {
    }

    public static String format(Context context, String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return "";
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsing in GMT makes the Date the true instant, so the difference to currentTimeMillis
        // is right whatever the phone's own zone is.
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date;
        try {
            date = parser.parse(timestamp);
        } catch (ParseException e) {
            return timestamp;
        }
        long now = System.currentTimeMillis();
        if (date == null) {
            return timestamp;
        }
        // Within one minute either way, such as 40 s ago or a server clock slightly ahead, the
        // text is Just now.
        if (Math.abs(now - date.getTime()) < DateUtils.MINUTE_IN_MILLIS) {
            return "Just now";
        }
        // A minimum resolution of one minute means 90 s ago reads as 1 minute ago rather than in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
