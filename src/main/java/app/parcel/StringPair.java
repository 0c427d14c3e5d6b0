/*
 * Packs two strings into one framed record under ids 2 and 3; its CREATOR is a ParcelCreatorByKind
 * of kind 13.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of two texts (ids 2 and 3). */
public final class StringPair implements Parcelable {
    public static final Parcelable.Creator<StringPair> CREATOR = new ParcelCreatorByKind(13);

    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // No id 1 is used. A null string is omitted because writeNull is false, so either id may
        // be absent from the record.
        SafeParcelWriter.writeString(out, 2, first, false);
        SafeParcelWriter.writeString(out, 3, second, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
