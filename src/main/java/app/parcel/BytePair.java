/*
 * Keeps two byte arrays by reference and writes them into one SafeParcelWriter frame as fields 1
 * and 2.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of two byte arrays (ids 1 and 2). */
public final class BytePair implements Parcelable {
    public static final Parcelable.Creator<BytePair> CREATOR = new ParcelCreatorByKind(22);

    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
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
        // Because writeNull is false, a null first or second array is simply omitted, so the frame
        // may hold zero, one or two fields.
        SafeParcelWriter.writeByteArray(out, 1, first, false);
        SafeParcelWriter.writeByteArray(out, 2, second, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
