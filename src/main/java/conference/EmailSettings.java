/*
 * Carries four Boolean email flags mapped from JSON by Gson and passes them between Android
 * components as a Parcelable, with the constructor and writeToParcel sharing one field order.
 */
package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EmailSettings implements Parcelable {

    @Expose
    @SerializedName("conference_invitations")
    private Boolean conferenceInvitations;

    @Expose
    @SerializedName("conference_reminders")
    private Boolean conferenceReminders;

    @Expose
    @SerializedName("conference_summaries")
    private Boolean conferenceSummaries;

    @Expose
    @SerializedName("transcription_summaries")
    private Boolean transcriptionSummaries;

    // shared creator; the index selects this class
    public final static Creator<EmailSettings> CREATOR = new CreatorFactory(17);

    /**
     * Reads the four flags in the order writeToParcel writes them; readValue and writeValue keep a
     * null flag null, so an absent JSON key stays distinct from false.
     */
    public EmailSettings(Parcel in) {
        conferenceInvitations = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        conferenceReminders = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        conferenceSummaries = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        transcriptionSummaries = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor too, or flags swap
        // places.
        dest.writeValue(conferenceInvitations);
        dest.writeValue(conferenceReminders);
        dest.writeValue(conferenceSummaries);
        dest.writeValue(transcriptionSummaries);
    }

}
