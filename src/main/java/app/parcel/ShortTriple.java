/*
 * Packs an int and two shorts into one framed record. ListHolder writes lists of these, and its
 * CREATOR is a ParcelCreatorByKind of kind 18.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of an int (id 1) and two shorts (ids 2 and 3). */
public final class ShortTriple implements Parcelable {
    public static final Parcelable.Creator<ShortTriple> CREATOR = new ParcelCreatorByKind(18);

    public final int value;
    public final short first;
    public final short second;

    public ShortTriple(int value, short first, short second) {
        this.value = value;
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
        // All three are primitives and are always written, zero included, so every record carries
        // ids 1, 2 and 3.
        SafeParcelWriter.writeInt(out, 1, value);
        SafeParcelWriter.writeShort(out, 2, first);
        SafeParcelWriter.writeShort(out, 3, second);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
