/*
 * Holds three byte arrays and a string array, all stored by reference, and writes them into one
 * SafeParcelWriter frame under ids 2, 3, 4 and 5 in that order.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of three byte arrays (ids 2 to 4) and a text list (id 5). */
public final class ByteArraysWithStrings implements Parcelable {
    public static final Parcelable.Creator<ByteArraysWithStrings> CREATOR = new ParcelCreatorByKind(25);

    public final byte[] lead;
    public final byte[] middle;
    public final byte[] tail;
    public final String[] strings;

    public ByteArraysWithStrings(byte[] lead, byte[] middle, byte[] tail, String[] strings) {
        this.lead = lead;
        this.middle = middle;
        this.tail = tail;
        this.strings = strings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // Ids start at 2; each field goes out as its id header followed by its content, and a null
        // array is left out entirely because writeNull is false.
        SafeParcelWriter.writeByteArray(out, 2, lead, false);
        SafeParcelWriter.writeByteArray(out, 3, middle, false);
        SafeParcelWriter.writeByteArray(out, 4, tail, false);
        SafeParcelWriter.writeStringArray(out, 5, strings, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
