/*
 * One Creator class serves five conference types: the kind given at construction decides, in both
 * methods, which class reads the Parcel and which array type is made. The kind is only checked
 * when a method runs, so an unknown kind fails at first use, not when the factory is built.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import conference.AccessCode;
import conference.ConferenceCall;
import conference.EmailSettings;
import conference.ModeratorPin;
import conference.UserProfile;

/**
 * The Parcelable.Creator of the conference classes, chosen by kind: 16 AccessCode,
 * 17 EmailSettings, 18 ConferenceCall, 19 ModeratorPin, 20 UserProfile.
 */
public final class CreatorFactory implements Parcelable.Creator {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (kind) {
            case 16:
                return new AccessCode(in);
            case 17:
                return new EmailSettings(in);
            case 18:
                return new ConferenceCall(in);
            case 19:
                return new ModeratorPin(in);
            case 20:
                return new UserProfile(in);
            default:
                // Any kind outside 16 to 20, such as 21, ends here with IllegalStateException; no
                // null is ever returned.
                throw new IllegalStateException("No creator of kind " + kind);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Must list the same kinds as createFromParcel; for example, kind 18 with size 3 gives a
        // ConferenceCall[3] filled with nulls.
        switch (kind) {
            case 16:
                return new AccessCode[size];
            case 17:
                return new EmailSettings[size];
            case 18:
                return new ConferenceCall[size];
            case 19:
                return new ModeratorPin[size];
            case 20:
                return new UserProfile[size];
            default:
                throw new IllegalStateException("No creator of kind " + kind);
        }
    }
}
