/*
 * Holds a user's account data as mapped from JSON by Gson, including nested AccessCode,
 * ModeratorPin, EmailSettings, DialinNumber and TimeFormat values, and passes the whole tree
 * between Android components as a Parcelable. writeToParcel writes 32 values and the Parcel
 * constructor reads them back in the same order; AccessCode, ModeratorPin and EmailSettings travel
 * through their own writeToParcel and CREATOR. The getters return stored values as held with no
 * defaults, so any of them is null when the JSON lacked the key.
 */
package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UserProfile implements Parcelable {

    @Expose
    @SerializedName("host_id")
    private Integer hostId;

    @Expose
    @SerializedName("company_id")
    private Integer companyId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("primary_dialin_number")
    private DialinNumber primaryDialinNumber;

    @Expose
    @SerializedName("meeting_url")
    private String meetingUrl;

    @Expose
    @SerializedName("role")
    private String role;

    @Expose
    @SerializedName("access_code")
    private AccessCode accessCode;

    @Expose
    @SerializedName("moderator_pin")
    private ModeratorPin moderatorPin;

    @Expose
    @SerializedName("disable_default_access_code")
    private Boolean disableDefaultAccessCode;

    /**
     * Typed Object, so Gson keeps whatever JSON value arrives, and the parcel carries it back with
     * its runtime type.
     */
    @Expose
    @SerializedName("shared_passcode")
    private Object sharedPasscode;

    @Expose
    @SerializedName("password_creation_link")
    private Object passwordCreationLink;

    @Expose
    @SerializedName("login_token_public_key")
    private String loginTokenPublicKey;

    @Expose
    @SerializedName("openid_sub")
    private Object openidSub;

    @Expose
    @SerializedName("subscription_ids")
    private List<Integer> subscriptionIds;

    @Expose
    @SerializedName("sip_uri")
    private Object sipUri;

    @Expose
    @SerializedName("disable_emails")
    private EmailSettings disableEmails;

    @Expose
    @SerializedName("waiting_room")
    private Object waitingRoom;

    @Expose
    @SerializedName("features")
    private List<Integer> features;

    @Expose
    @SerializedName("public_username")
    private Integer publicUsername;

    /**
     * time_format and timezone both map to TimeFormat but are separate fields, parcelled at
     * different positions.
     */
    @Expose
    @SerializedName("time_format")
    private TimeFormat timeFormat;

    @Expose
    @SerializedName("locale")
    private String locale;

    @Expose
    @SerializedName("iotum_domain")
    private String serviceDomain;

    @Expose
    @SerializedName("plan-slug")
    private String planSlug;

    @Expose
    @SerializedName("add-on-slugs")
    private List<String> addOnSlugs;

    // Personal meeting room of the user (read by the meeting-room screen's info sheet and buttons)
    @Expose
    @SerializedName("device_name")
    private String deviceName;

    @Expose
    @SerializedName("sip_number")
    private DialinNumber sipNumber;

    @Expose
    @SerializedName("dialout_number")
    private DialinNumber dialoutNumber;

    @Expose
    @SerializedName("timezone")
    private TimeFormat timezone;

    @Expose
    @SerializedName("limit")
    private String limit;

    @Expose
    @SerializedName("meeting_id")
    private Integer meetingId;

    @Expose
    @SerializedName("passcode")
    private String passcode;

    // shared creator; the index selects this class
    public final static Creator<UserProfile> CREATOR = new CreatorFactory(20);

    /**
     * Reads the 32 values in exactly the order writeToParcel writes them. Nested objects are read
     * with their own class's loader so their CREATOR can be found. A nested object written as null
     * comes back null.
     */
    public UserProfile(Parcel in) {
        this.hostId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.companyId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.name = ((String) in.readValue((String.class.getClassLoader())));
        this.email = ((String) in.readValue((String.class.getClassLoader())));
        this.primaryDialinNumber = ((DialinNumber) in.readValue((DialinNumber.class.getClassLoader())));
        this.meetingUrl = ((String) in.readValue((String.class.getClassLoader())));
        this.role = ((String) in.readValue((String.class.getClassLoader())));
        // Comes back as a new AccessCode rebuilt through its CREATOR, not the instance that was
        // written.
        this.accessCode = ((AccessCode) in.readValue((AccessCode.class.getClassLoader())));
        this.moderatorPin = ((ModeratorPin) in.readValue((ModeratorPin.class.getClassLoader())));
        this.disableDefaultAccessCode = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.sharedPasscode = ((Object) in.readValue((Object.class.getClassLoader())));
        this.passwordCreationLink = ((Object) in.readValue((Object.class.getClassLoader())));
        this.loginTokenPublicKey = ((String) in.readValue((String.class.getClassLoader())));
        this.openidSub = ((Object) in.readValue((Object.class.getClassLoader())));
        // A fresh list is made because readList appends; if subscription_ids was null when written
        // it comes back empty, so after a round trip a null check no longer tells missing from
        // empty.
        this.subscriptionIds = new ArrayList<Integer>();
        in.readList(this.subscriptionIds, (Integer.class.getClassLoader()));
        this.sipUri = ((Object) in.readValue((Object.class.getClassLoader())));
        this.disableEmails = ((EmailSettings) in.readValue((EmailSettings.class.getClassLoader())));
        this.waitingRoom = ((Object) in.readValue((Object.class.getClassLoader())));
        // features follows the same rule: null before the parcel, empty after.
        this.features = new ArrayList<Integer>();
        in.readList(this.features, (Integer.class.getClassLoader()));
        this.publicUsername = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.timeFormat = ((TimeFormat) in.readValue((TimeFormat.class.getClassLoader())));
        this.locale = ((String) in.readValue((String.class.getClassLoader())));
        this.serviceDomain = ((String) in.readValue((String.class.getClassLoader())));
        this.planSlug = ((String) in.readValue((String.class.getClassLoader())));
        this.addOnSlugs = new ArrayList<String>();
        in.readList(this.addOnSlugs, (String.class.getClassLoader()));
        this.deviceName = ((String) in.readValue((String.class.getClassLoader())));
        this.sipNumber = ((DialinNumber) in.readValue((DialinNumber.class.getClassLoader())));
        this.dialoutNumber = ((DialinNumber) in.readValue((DialinNumber.class.getClassLoader())));
        this.timezone = ((TimeFormat) in.readValue((TimeFormat.class.getClassLoader())));
        this.limit = ((String) in.readValue((String.class.getClassLoader())));
        this.meetingId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.passcode = ((String) in.readValue((String.class.getClassLoader())));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Returns the held AccessCode itself, or null when the JSON had no access_code or it was null.
     */
    public final AccessCode getAccessCode() {
        return accessCode;
    }

    public final Integer getHostId() {
        return hostId;
    }

    public final String getLoginTokenPublicKey() {
        return loginTokenPublicKey;
    }

    public final String getMeetingUrl() {
        return meetingUrl;
    }

    public final ModeratorPin getModeratorPin() {
        return moderatorPin;
    }

    public final String getName() {
        return name;
    }

    public final DialinNumber getPrimaryDialinNumber() {
        return primaryDialinNumber;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final DialinNumber getSipNumber() {
        return sipNumber;
    }

    public final DialinNumber getDialoutNumber() {
        return dialoutNumber;
    }

    public final TimeFormat getTimezone() {
        return timezone;
    }

    public final String getLimit() {
        return limit;
    }

    public final Integer getMeetingId() {
        return meetingId;
    }

    public final String getPasscode() {
        return passcode;
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor, or every
     * later value is read into the wrong field.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hostId);
        dest.writeValue(companyId);
        dest.writeValue(name);
        dest.writeValue(email);
        dest.writeValue(primaryDialinNumber);
        dest.writeValue(meetingUrl);
        dest.writeValue(role);
        // writeValue writes a Parcelable with its class name before its contents, which lets
        // readValue pick AccessCode's CREATOR on the way back.
        dest.writeValue(accessCode);
        dest.writeValue(moderatorPin);
        dest.writeValue(disableDefaultAccessCode);
        dest.writeValue(sharedPasscode);
        dest.writeValue(passwordCreationLink);
        dest.writeValue(loginTokenPublicKey);
        dest.writeValue(openidSub);
        // writeList writes the size and then each element tagged by type; a null list is written
        // as size -1.
        dest.writeList(subscriptionIds);
        dest.writeValue(sipUri);
        dest.writeValue(disableEmails);
        dest.writeValue(waitingRoom);
        dest.writeList(features);
        dest.writeValue(publicUsername);
        dest.writeValue(timeFormat);
        dest.writeValue(locale);
        dest.writeValue(serviceDomain);
        dest.writeValue(planSlug);
        dest.writeList(addOnSlugs);
        dest.writeValue(deviceName);
        dest.writeValue(sipNumber);
        dest.writeValue(dialoutNumber);
        dest.writeValue(timezone);
        dest.writeValue(limit);
        dest.writeValue(meetingId);
        dest.writeValue(passcode);
    }

    /**
     * Gson uses a no-argument constructor when one exists, so JSON parsing starts from this
     * instance with every field null and fills only the keys present.
     */
    public UserProfile() {
    }

}
