/*
 * Gathers three plain values, four nested records from this package and a closing string, and
 * writes them into one SafeParcelWriter frame as fields 1 to 8 in order. Each nested record writes
 * itself through its own writeToParcel with the same flags, inside its own frame within this one.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of a key credential (ids 1 to 8): id, type, raw id, the three possible responses, extension outputs and an attachment text. */
public final class KeyBundle implements Parcelable {
    public final String firstString;
    public final String secondString;
    public final byte[] data;
    public final ByteArraysWithStrings withStrings;
    public final FiveByteArrays fiveArrays;
    public final StringIntInt stringIntInt;
    public final QuadSlotRecord slots;
    public final String lastString;

    public KeyBundle(String firstString, String secondString, byte[] data, ByteArraysWithStrings withStrings, FiveByteArrays fiveArrays, StringIntInt stringIntInt, QuadSlotRecord slots, String lastString) {
        this.firstString = firstString;
        this.secondString = secondString;
        this.data = data;
        this.withStrings = withStrings;
        this.fiveArrays = fiveArrays;
        this.stringIntInt = stringIntInt;
        this.slots = slots;
        this.lastString = lastString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, firstString, false);
        SafeParcelWriter.writeString(out, 2, secondString, false);
        SafeParcelWriter.writeByteArray(out, 3, data, false);
        // A null nested record is omitted because writeNull is false, so a reader sees only the
        // fields that were set; for example, a bundle whose only set record among ids 4 to 6 is
        // fiveArrays writes id 5 and neither 4 nor 6.
        SafeParcelWriter.writeParcelable(out, 4, withStrings, flags, false);
        SafeParcelWriter.writeParcelable(out, 5, fiveArrays, flags, false);
        SafeParcelWriter.writeParcelable(out, 6, stringIntInt, flags, false);
        SafeParcelWriter.writeParcelable(out, 7, slots, flags, false);
        SafeParcelWriter.writeString(out, 8, lastString, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
