/*
 * Carries an array of byte arrays and writes it as field 1 of a framed Parcel record; the outer
 * array is stored as passed, not copied.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of a list of byte arrays (id 1). */
public final class ByteArrayList implements Parcelable {
    public static final Parcelable.Creator<ByteArrayList> CREATOR = new ParcelCreatorByKind(3);

    public final byte[][] values;

    public ByteArrayList(byte[][] values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // With the last argument false, a null values array writes no field at all instead of a
        // null marker.
        SafeParcelWriter.writeByteArrayArray(out, 1, values, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
