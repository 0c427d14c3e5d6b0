/*
 * Pairs a byte array with a boolean and writes both into one framed Parcel record.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of bytes (id 2) and a boolean (id 1). */
public final class ByteBooleanPair implements Parcelable {
    public static final Parcelable.Creator<ByteBooleanPair> CREATOR = new ParcelCreatorByKind(23);

    public final byte[] data;
    public final boolean flag;

    public ByteBooleanPair(byte[] data, boolean flag) {
        this.data = data;
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // The flag is written before the data although the constructor takes data first; each
        // field carries its own id, so the ids, not argument order, define the layout.
        SafeParcelWriter.writeBoolean(out, 1, flag);
        SafeParcelWriter.writeByteArray(out, 2, data, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
