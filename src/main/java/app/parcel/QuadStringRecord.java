/*
 * Packs three strings and a byte array into one framed record; its CREATOR is a
 * ParcelCreatorByKind of kind 10.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of three texts (ids 3 to 5) and bytes (id 2). */
public final class QuadStringRecord implements Parcelable {
    public static final Parcelable.Creator<QuadStringRecord> CREATOR = new ParcelCreatorByKind(10);

    public final String first;
    public final String second;
    public final String third;
    public final byte[] data;

    public QuadStringRecord(String first, String second, String third, byte[] data) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // The bytes take id 2 and are written before the strings, though they are the last field
        // declared. Readers match fields by id, so it is the ids, not this order, that must stay
        // fixed. A null value of any of the four is left out.
        SafeParcelWriter.writeByteArray(out, 2, data, false);
        SafeParcelWriter.writeString(out, 3, first, false);
        SafeParcelWriter.writeString(out, 4, second, false);
        SafeParcelWriter.writeString(out, 5, third, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
