/*
 * Packs a long and three byte arrays into one framed record. The header begun first is backfilled
 * with the record's length when it is finished, so a reader can skip the whole record.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of a long (id 1) and three byte arrays (ids 2 to 4). */
public final class LongByteArrays implements Parcelable {
    public final long value;
    public final byte[] first;
    public final byte[] second;
    public final byte[] third;

    public LongByteArrays(long value, byte[] first, byte[] second, byte[] third) {
        this.value = value;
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
        SafeParcelWriter.writeLong(out, 1, value);
        // Each array goes under its own id. Since writeNull is false, a null array is left out
        // rather than written as null, and the reader finds that id absent.
        SafeParcelWriter.writeByteArray(out, 2, first, false);
        SafeParcelWriter.writeByteArray(out, 3, second, false);
        SafeParcelWriter.writeByteArray(out, 4, third, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
