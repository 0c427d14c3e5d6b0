/*
 * Turns pairs of compact time strings in a JSONObject into readable ranges kept in a String array
 * shared with the caller. For a key ending in 1 or 3, accept reads the start time there and the
 * end time under the key with that digit made 2 or 4. It parses both with parser.time24Format and
 * writes "start to end" in parser.time12Format into values[index], on a new line if a range is
 * already there.
 */
package app.belneno;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduleFormatter implements BiConsumer<String, Integer> {
        public final JSONObject json;
        public final String[] values;
        public final AnsweringRuleHelper parser;

        public ScheduleFormatter(AnsweringRuleHelper parser, JSONObject json, String[] values) {
            this.parser = parser;
            this.json = json;
            this.values = values;
        }

        @Override
        public void accept(String key, Integer index) {
            String startTimeStr = "", endTimeStr = "";
            Date startTime = null;
            Date endTime = null;

            try {
                // Other keys, absent keys and empty start values are skipped, so keys ending in 2
                // or 4 are read only as partners.
                if ((key.endsWith("1") || key.endsWith("3")) && json.has(key) && !json.getString(key).isEmpty()) {
                    if (key.endsWith("1")) {
                        startTimeStr = json.getString(key);
                        // replace changes every '1' in the key, not only the last one; a missing
                        // end key makes getString throw, which surfaces as a RuntimeException.
                        endTimeStr = json.getString(key.replace("1", "2"));
                    } else if (key.endsWith("3")) {
                        startTimeStr = json.getString(key);
                        endTimeStr = json.getString(key.replace("3", "4"));
                    }
                    if (endTimeStr.isEmpty()) {
                        return;
                    }

                    // Puts a colon after the first two characters, so "0930" becomes "09:30"; a
                    // value shorter than two characters throws here.
                    String formattedStartTime = startTimeStr.substring(0, 2) + ":" + startTimeStr.substring(2);
                    String formattedEndTime = endTimeStr.substring(0, 2) + ":" + endTimeStr.substring(2);
                    startTime = parser.time24Format.parse(formattedStartTime);
                    endTime = parser.time24Format.parse(formattedEndTime);
                    String value = values[index];

                    if (value == null) {
                        values[index] = parser.time12Format.format(startTime) + " to " + parser.time12Format.format(endTime);
                    } else {
                        values[index] += "\n" + parser.time12Format.format(startTime) + " to " + parser.time12Format.format(endTime);
                    }
                }
            } catch (JSONException | ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }
