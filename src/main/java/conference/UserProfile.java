package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import serialization.Exposed;
import serialization.RemoteName;

/**
 * User profile holding nested objects for the dial-in number, access code, moderator PIN, email
 * settings and time format.
 */
public final class UserProfile implements Parcelable {

    @Exposed
    @RemoteName("host_id")
    private Integer hostId;

    @Exposed
    @RemoteName("company_id")
    private Integer companyId;

    @Exposed
    @RemoteName("name")
    private String name;

    @Exposed
    @RemoteName("email")
    private String email;

    @Exposed
    @RemoteName("primary_dialin_number")
    private DialinNumber primaryDialinNumber;

    @Exposed
    @RemoteName("meeting_url")
    private String meetingUrl;

    @Exposed
    @RemoteName("role")
    private String role;

    @Exposed
    @RemoteName("access_code")
    private AccessCode accessCode;

    @Exposed
    @RemoteName("moderator_pin")
    private ModeratorPin moderatorPin;

    @Exposed
    @RemoteName("disable_default_access_code")
    private Boolean disableDefaultAccessCode;

    @Exposed
    @RemoteName("shared_passcode")
    private Object sharedPasscode;

    @Exposed
    @RemoteName("password_creation_link")
    private Object passwordCreationLink;

    @Exposed
    @RemoteName("login_token_public_key")
    private String loginTokenPublicKey;

    @Exposed
    @RemoteName("openid_sub")
    private Object openidSub;

    @Exposed
    @RemoteName("subscription_ids")
    private List<Integer> subscriptionIds;

    @Exposed
    @RemoteName("sip_uri")
    private Object sipUri;

    @Exposed
    @RemoteName("disable_emails")
    private EmailSettings disableEmails;

    @Exposed
    @RemoteName("waiting_room")
    private Object waitingRoom;

    @Exposed
    @RemoteName("features")
    private List<Integer> features;

    @Exposed
    @RemoteName("public_username")
    private Integer publicUsername;

    @Exposed
    @RemoteName("time_format")
    private TimeFormat timeFormat;

    @Exposed
    @RemoteName("locale")
    private String locale;

    @Exposed
    @RemoteName("iotum_domain")
    private String serviceDomain;

    @Exposed
    @RemoteName("plan-slug")
    private String planSlug;

    @Exposed
    @RemoteName("add-on-slugs")
    private List<String> addOnSlugs;

    // shared creator; the index selects this class
    public final static Creator<UserProfile> CREATOR = new CreatorFactory(20);

    /**
     * Reads the 25 values in exactly the order writeToParcel writes them. Nested objects are read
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
        // AccessCode and ModeratorPin are embedded whole. Changing their parcel layout changes
        // this one's too.
        this.accessCode = ((AccessCode) in.readValue((AccessCode.class.getClassLoader())));
        this.moderatorPin = ((ModeratorPin) in.readValue((ModeratorPin.class.getClassLoader())));
        this.disableDefaultAccessCode = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.sharedPasscode = ((Object) in.readValue((Object.class.getClassLoader())));
        this.passwordCreationLink = ((Object) in.readValue((Object.class.getClassLoader())));
        this.loginTokenPublicKey = ((String) in.readValue((String.class.getClassLoader())));
        this.openidSub = ((Object) in.readValue((Object.class.getClassLoader())));
        // Lists are read into fresh ArrayLists. One written as null arrives empty, so after a
        // round trip these lists are never null.
        this.subscriptionIds = new ArrayList<Integer>();
        in.readList(this.subscriptionIds, (Integer.class.getClassLoader()));
        this.sipUri = ((Object) in.readValue((Object.class.getClassLoader())));
        this.disableEmails = ((EmailSettings) in.readValue((EmailSettings.class.getClassLoader())));
        this.waitingRoom = ((Object) in.readValue((Object.class.getClassLoader())));
        this.features = new ArrayList<Integer>();
        in.readList(this.features, (Integer.class.getClassLoader()));
        this.publicUsername = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.timeFormat = ((TimeFormat) in.readValue((TimeFormat.class.getClassLoader())));
        this.locale = ((String) in.readValue((String.class.getClassLoader())));
        this.serviceDomain = ((String) in.readValue((String.class.getClassLoader())));
        this.planSlug = ((String) in.readValue((String.class.getClassLoader())));
        this.addOnSlugs = new ArrayList<String>();
        in.readList(this.addOnSlugs, (String.class.getClassLoader()));
    }

    /**
     * No file descriptors or other special objects are written, so no content flags are reported.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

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

    /**
     * Mixes writeValue and writeList. Each list must be read back with readList at the same
     * position, because writeList writes no type tag and writeValue does.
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
        dest.writeValue(accessCode);
        dest.writeValue(moderatorPin);
        dest.writeValue(disableDefaultAccessCode);
        dest.writeValue(sharedPasscode);
        dest.writeValue(passwordCreationLink);
        dest.writeValue(loginTokenPublicKey);
        dest.writeValue(openidSub);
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
    }

    /**
     * Leaves every field, lists included, null, so each getter on such an instance returns null.
     */
    public UserProfile() {
    }

}
