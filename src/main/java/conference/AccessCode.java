/*
 * Maps one JSON object onto eleven Gson fields through @SerializedName keys and lets the result
 * move between Android components as a Parcelable. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them, and Android rebuilds instances through the CREATOR
 * instance. Only number has a getter; the other values are kept so that they survive a parcel
 * round trip unchanged.
 */
package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AccessCode implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer accessCodeId;

    /**
     * Typed Object, so with Gson's default handling it holds whatever kind of JSON value arrives,
     * and a JSON number lands as a Double rather than an Integer.
     */
    @Expose
    @SerializedName("participant_id")
    private Object participantId;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("lock_version")
    private Integer lockVersion;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("conference_call_id")
    private Object conferenceCallId;

    @Expose
    @SerializedName("person_id")
    private Object personId;

    @Expose
    @SerializedName("account_id")
    private Integer accountId;

    @Expose
    @SerializedName("recording_id")
    private Object recordingId;

    @Expose
    @SerializedName("site_domain_id")
    private Integer siteDomainId;

    @Expose
    @SerializedName("organization_id")
    private Object organizationId;

    // shared creator; the index selects this class
    public final static Creator<AccessCode> CREATOR = new CreatorFactory(16);

    /**
     * Each readValue consumes the next tagged value, so adding, removing or reordering a field
     * here without the same change in writeToParcel shifts every later field and can make a cast
     * throw ClassCastException.
     */
    public AccessCode(Parcel in) {
        this.accessCodeId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.participantId = ((Object) in.readValue((Object.class.getClassLoader())));
        this.number = ((String) in.readValue((String.class.getClassLoader())));
        this.lockVersion = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.updatedAt = ((String) in.readValue((String.class.getClassLoader())));
        this.conferenceCallId = ((Object) in.readValue((Object.class.getClassLoader())));
        this.personId = ((Object) in.readValue((Object.class.getClassLoader())));
        this.accountId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.recordingId = ((Object) in.readValue((Object.class.getClassLoader())));
        this.siteDomainId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.organizationId = ((Object) in.readValue((Object.class.getClassLoader())));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getNumber() {
        return number;
    }

    /**
     * writeValue tags each value with its type and accepts null, so a field absent from the JSON
     * comes back as null.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(accessCodeId);
        dest.writeValue(participantId);
        dest.writeValue(number);
        dest.writeValue(lockVersion);
        dest.writeValue(updatedAt);
        dest.writeValue(conferenceCallId);
        dest.writeValue(personId);
        dest.writeValue(accountId);
        dest.writeValue(recordingId);
        dest.writeValue(siteDomainId);
        dest.writeValue(organizationId);
    }

}
