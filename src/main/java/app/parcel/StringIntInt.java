/*
 * Packs a string and two ints into one framed record, using ids 2 to 4; its CREATOR is a
 * ParcelCreatorByKind of kind 26.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of a text (id 3) and two ints (ids 2 and 4). */
public final class StringIntInt implements Parcelable {
    public static final Parcelable.Creator<StringIntInt> CREATOR = new ParcelCreatorByKind(26);

    public final String text;
    public final int first;
    public final int second;

    public StringIntInt(String text, int first, int second) {
        this.text = text;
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
        // Ids go out in ascending order, 2, 3, 4, rather than field order. The ints are primitives
        // and always present, zero included; only the text at id 3 can be missing, when it is
        // null.
        SafeParcelWriter.writeInt(out, 2, first);
        SafeParcelWriter.writeString(out, 3, text, false);
        SafeParcelWriter.writeInt(out, 4, second);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
