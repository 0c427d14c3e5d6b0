/*
 * Packs three strings into one framed record under ids 2 to 4; its CREATOR is a
 * ParcelCreatorByKind of kind 8.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of three texts (ids 2 to 4). */
public final class StringTriple implements Parcelable {
    public static final Parcelable.Creator<StringTriple> CREATOR = new ParcelCreatorByKind(8);

    public final String first;
    public final String second;
    public final String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // Field numbering starts at 2, with id 1 unused. Each null string is left out rather than
        // written as null, so a reader must treat any of the three ids as optional.
        SafeParcelWriter.writeString(out, 2, first, false);
        SafeParcelWriter.writeString(out, 3, second, false);
        SafeParcelWriter.writeString(out, 4, third, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
