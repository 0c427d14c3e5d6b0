package conference;

import app.parcel.CreatorFactory;

import android.os.Parcel;
import android.os.Parcelable;

import serialization.Exposed;
import serialization.RemoteName;

/**
 * Four nullable flags. writeValue records null, so an unset flag stays null across a parcel round
 * trip rather than turning false.
 */
public final class EmailSettings implements Parcelable {

    @Exposed
    @RemoteName("conference_invitations")
    private Boolean conferenceInvitations;

    @Exposed
    @RemoteName("conference_reminders")
    private Boolean conferenceReminders;

    @Exposed
    @RemoteName("conference_summaries")
    private Boolean conferenceSummaries;

    @Exposed
    @RemoteName("transcription_summaries")
    private Boolean transcriptionSummaries;

    // shared creator; the index selects this class
    public final static Creator<EmailSettings> CREATOR = new CreatorFactory(17);

    /**
     * Must read the flags in the same order writeToParcel writes them. All four are Boolean, so a
     * swap would not throw; it would only mix up the values.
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
        dest.writeValue(conferenceInvitations);
        dest.writeValue(conferenceReminders);
        dest.writeValue(conferenceSummaries);
        dest.writeValue(transcriptionSummaries);
    }

}
