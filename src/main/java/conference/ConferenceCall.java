/*
 * Holds one meeting as mapped from JSON by Gson and carries it between Android components as a
 * Parcelable. The time methods share one conversion: a start string is parsed with an offset
 * pattern, its wall-clock part is placed in the meeting's timeZone, then moved to the device's
 * default zone. formatLocalTime turns that into a clock string, durationUntil and
 * getUntilTimeToStartString measure the time left, and hasMeetingEnded adds duration and compares
 * with now. The Parcel constructor and writeToParcel must keep one field order.
 */
package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ConferenceCall implements Parcelable {

    @Expose
    @SerializedName("conference_id")
    private Integer conferenceId;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("agenda")
    private String agenda;

    /**
     * Meeting length in minutes, since hasMeetingEnded adds it with plusMinutes; a null value
     * makes that unboxing throw, which that method reports as ended.
     */
    @Expose
    @SerializedName("duration")
    private Integer duration;

    @Expose
    @SerializedName("auto_record")
    private String autoRecord;

    @Expose
    @SerializedName("auto_stream")
    private String autoStream;

    @Expose
    @SerializedName("auto_transcribe")
    private Boolean autoTranscribe;

    @Expose
    @SerializedName("broadcast_stream")
    private List<Object> broadcastStream;

    @Expose
    @SerializedName("mute_mode")
    private String muteMode;

    @Expose
    @SerializedName("moderators")
    private List<Integer> moderators;

    /**
     * Declared here but parcelled last, after timeframeSpecificDatesEndTime, in both the Parcel
     * constructor and writeToParcel; parcel order follows those two methods, not declaration
     * order.
     */
    @Expose
    @SerializedName("messagesession-participants")
    private List<Integer> messagesessionParticipants;


    @Expose
    @SerializedName("room_url")
    private String roomUrl;

    @Expose
    @SerializedName("recordings")
    private List<Object> recordings;

    @Expose
    @SerializedName("is_streaming")
    private Boolean isStreaming;

    @Expose
    @SerializedName("moderator_token")
    private String moderatorToken;

    @Expose
    @SerializedName("unique_passcodes")
    private Object uniquePasscodes;

    @Expose
    @SerializedName("iotum_domain")
    private String serviceDomain;

    /**
     * The time methods expect the form yyyy-MM-dd'T'HH:mm:ssXXX, which requires a trailing offset
     * such as Z or +02:00; a string without one fails to parse.
     */
    @Expose
    @SerializedName("meeting-schedule-start-datetime")
    private String meetingScheduleStartDatetime;

    /**
     * Passed to ZoneId.of, so it must be a region id or an offset such as +02:00; null or an
     * unknown id throws there.
     */
    @Expose
    @SerializedName("time-zone")
    private String timeZone;

    @Expose
    @SerializedName("is-active")
    private Boolean isActive;

    @Expose
    @SerializedName("timeframe-specific-dates-end-time")
    private String timeframeSpecificDatesEndTime;

    // shared creator; the index selects this class
    public final static Creator<ConferenceCall> CREATOR = new CreatorFactory(18);

    public ConferenceCall(Parcel in) {
        this.conferenceId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.subject = ((String) in.readValue((String.class.getClassLoader())));
        this.agenda = ((String) in.readValue((String.class.getClassLoader())));
        this.duration = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.autoRecord = ((String) in.readValue((String.class.getClassLoader())));
        this.autoStream = ((String) in.readValue((String.class.getClassLoader())));
        this.autoTranscribe = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        // readList appends into the list it is given, so a fresh ArrayList is made first; a list
        // that was null when written reads back as empty, not null.
        this.broadcastStream = new ArrayList<Object>();
        in.readList(this.broadcastStream, (Object.class.getClassLoader()));
        this.muteMode = ((String) in.readValue((String.class.getClassLoader())));
        this.moderators = new ArrayList<Integer>();
        in.readList(this.moderators, (Integer.class.getClassLoader()));
        this.roomUrl = ((String) in.readValue((String.class.getClassLoader())));
        this.recordings = new ArrayList<Object>();
        in.readList(this.recordings, (Object.class.getClassLoader()));
        this.isStreaming = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.moderatorToken = ((String) in.readValue((String.class.getClassLoader())));
        this.uniquePasscodes = ((Object) in.readValue((Object.class.getClassLoader())));
        this.serviceDomain = ((String) in.readValue((String.class.getClassLoader())));
        this.meetingScheduleStartDatetime = (String) in.readValue(String.class.getClassLoader());
        this.timeZone = (String) in.readValue(String.class.getClassLoader());
        this.isActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.timeframeSpecificDatesEndTime = (String) in.readValue(String.class.getClassLoader());
        this.messagesessionParticipants = new ArrayList<Integer>();
        in.readList(this.messagesessionParticipants, (Integer.class.getClassLoader()));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Integer getConferenceId() {
        return conferenceId;
    }


    public final String getServiceDomain() {
        return serviceDomain;
    }

    public final String getMeetingScheduleStartDatetime() {
        return meetingScheduleStartDatetime;
    }

    /**
     * The offset in the given string is parsed but dropped, because LocalDateTime keeps only the
     * wall-clock part, so timeZone alone decides which instant is meant.
     */
    public final String formatLocalTime(String startatTime) {
        try {
            /* 1. Parse the ISO 8601 string */
            LocalDateTime localDateTime = LocalDateTime.parse(
                    startatTime,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));

            /* 2. Parse a ZoneId from the meeting's time zone */
            ZoneId userZone = ZoneId.of(timeZone);

            /* 3. Meeting zone time ----> System time */
            ZonedDateTime zonedDateTime = localDateTime.atZone(userZone);
            // atZone settles a wall-clock time that falls in a daylight-saving gap or overlap by
            // java.time's rules; withZoneSameInstant then keeps the instant and changes only the
            // zone.
            ZonedDateTime systemTime = zonedDateTime.withZoneSameInstant(
                    ZoneId.systemDefault());

            /* 4. Format as hh:mm a */
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hh:mm a");
            // Example: a time part of 14:00:00 with timeZone +02:00 on a device set to UTC gives
            // 12:00 PM, whatever offset the string itself carried.
            return formatter.format(systemTime);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error, null input, or a null or unknown timeZone all end here, so callers
            // get an empty string instead of an exception.
            return "";
        }
    }

    public final String getRoomUrl() {
        return roomUrl;
    }

    public final String getSubject() {
        return subject;
    }

    /**
     * Positive while the start lies in the future and negative once it has passed; unlike
     * formatLocalTime, parse errors and a bad timeZone are not caught and reach the caller.
     */
    public final Duration durationUntil(String nextMeetingStartTime) {
        DateTimeFormatter formatter =
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

        LocalDateTime localDateTime = LocalDateTime.parse(nextMeetingStartTime, formatter);

        ZonedDateTime startZdt =
                localDateTime.atZone(ZoneId.of(timeZone));

        ZonedDateTime systemStart =
                startZdt.withZoneSameInstant(ZoneId.systemDefault());
        ZonedDateTime systemNow =
                ZonedDateTime.now(ZoneId.systemDefault());

        return Duration.between(systemNow, systemStart);
    }

    public final String getUntilTimeToStartString() {
        // Measures against the stored start, so it throws if that string is null or malformed or
        // timeZone cannot be used.
        Duration untilMeetingStartDuration = durationUntil(getMeetingScheduleStartDatetime());
        Log.d(ConferenceCall.class.getSimpleName(), "Log II : getUntilTimeToStartString: " +

                "\nduration.toMinutes" + untilMeetingStartDuration.toMinutes() +
                "\nduration.toHours" + untilMeetingStartDuration.toHours()
        );

        if (untilMeetingStartDuration.isNegative() || untilMeetingStartDuration.isZero()) {
            return "";
        }

        // Under an hour shows whole minutes, truncated: 45m30s gives in 45mins, and 30s gives in
        // 0mins.
        if (untilMeetingStartDuration.toMinutes() < 60) {
            return "in " + untilMeetingStartDuration.toMinutes() + "mins";
        } else {
            // Hours plus the leftover minutes: 135 minutes gives toHours 2 and 135 % 60 = 15, so
            // in 2h15m; exactly 60 minutes gives in 1h0m.
            return "in " + untilMeetingStartDuration.toHours() +
                    "h" + (untilMeetingStartDuration.toMinutes() % 60) + "m";
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(conferenceId);
        dest.writeValue(subject);
        dest.writeValue(agenda);
        dest.writeValue(duration);
        dest.writeValue(autoRecord);
        dest.writeValue(autoStream);
        dest.writeValue(autoTranscribe);
        dest.writeList(broadcastStream);
        dest.writeValue(muteMode);
        dest.writeList(moderators);
        dest.writeValue(roomUrl);
        dest.writeList(recordings);
        dest.writeValue(isStreaming);
        dest.writeValue(moderatorToken);
        dest.writeValue(uniquePasscodes);
        dest.writeValue(serviceDomain);
        dest.writeValue(meetingScheduleStartDatetime);
        dest.writeValue(timeZone);
        dest.writeValue(isActive);
        dest.writeValue(timeframeSpecificDatesEndTime);
        dest.writeList(messagesessionParticipants);
    }

    /**
     * Takes start plus duration minutes in timeZone, moves that end to the device zone, and
     * compares it with the current time.
     */
    public final Boolean hasMeetingEnded() {
        try {
            DateTimeFormatter formatter =
                    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

            LocalDateTime startTime =
                    LocalDateTime.parse(meetingScheduleStartDatetime, formatter);

            Log.d(ConferenceCall.class.getSimpleName(), "getMeetingEndTime: Before Adding Duration"
                    + startTime.format(DateTimeFormatter.ofPattern("hh:mm a")));

            // Example: a start of 13:30 with duration 90 gives an end of 15:00 in timeZone.
            LocalDateTime endTime =
                    startTime.plusMinutes(duration);

            Log.d(ConferenceCall.class.getSimpleName(), "getMeetingEndTime: After Adding Duration"
                    + endTime.format(DateTimeFormatter.ofPattern("hh:mm a")));

            /* Meeting end time, moved from the meeting's zone to the system zone */
            ZonedDateTime endInUserZone =
                    endTime.atZone(ZoneId.of(timeZone))
                            .withZoneSameInstant(ZoneId.systemDefault());

            /* Current system time */
            ZonedDateTime now =
                    ZonedDateTime.now(ZoneId.systemDefault());

            // Strictly after, so at the exact end instant this still returns false.
            return now.isAfter(endInUserZone);
        } catch (Exception e) {
            e.printStackTrace();
            // A null start, a null duration, a malformed string or an unusable timeZone all count
            // as ended.
            return true;
        }
    }

}
