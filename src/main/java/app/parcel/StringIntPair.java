/*
 * Packs a string and an optional Integer into one framed record under ids 2 and 3; its CREATOR is
 * a ParcelCreatorByKind of kind 7.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of a text (id 2) and an optional number (id 3). */
public final class StringIntPair implements Parcelable {
    public static final Parcelable.Creator<StringIntPair> CREATOR = new ParcelCreatorByKind(7);

    public final String text;
    public final Integer number;

    public StringIntPair(String text, Integer number) {
        this.text = text;
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 2, text, false);
        // A null number omits id 3 rather than being written as 0, so readers can tell absent from
        // zero.
        SafeParcelWriter.writeIntegerObject(out, 3, number, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
