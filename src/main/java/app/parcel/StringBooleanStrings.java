/*
 * Packs three strings and a nullable Boolean into one framed record, using ids 2 to 5 with no id
 * 1. Its CREATOR is a ParcelCreatorByKind of kind 27.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of texts (ids 2, 4, 5) and an optional boolean (id 3). */
public final class StringBooleanStrings implements Parcelable {
    public static final Parcelable.Creator<StringBooleanStrings> CREATOR = new ParcelCreatorByKind(27);

    public final String lead;
    public final Boolean flag;
    public final String middle;
    public final String tail;

    public StringBooleanStrings(String lead, Boolean flag, String middle, String tail) {
        this.lead = lead;
        this.flag = flag;
        this.middle = middle;
        this.tail = tail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 2, lead, false);
        // With writeNull false, a null flag omits id 3 entirely, so a reader can tell an absent
        // value from false. Any null string is likewise left out under its own id.
        SafeParcelWriter.writeBooleanObject(out, 3, flag, false);
        SafeParcelWriter.writeString(out, 4, middle, false);
        SafeParcelWriter.writeString(out, 5, tail, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
