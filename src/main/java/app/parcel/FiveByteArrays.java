/*
 * Holds five byte arrays by reference and writes them in order as fields 2 to 6 of one
 * SafeParcelWriter frame; its CREATOR is the shared creator built with kind 24.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of five byte arrays (ids 2 to 6). */
public final class FiveByteArrays implements Parcelable {
    public static final Parcelable.Creator<FiveByteArrays> CREATOR = new ParcelCreatorByKind(24);

    public final byte[] first;
    public final byte[] second;
    public final byte[] third;
    public final byte[] fourth;
    public final byte[] fifth;

    public FiveByteArrays(byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The frame opened here is closed by finishObjectHeader at the end, which records the
        // combined length of all five fields.
        int header = SafeParcelWriter.beginObjectHeader(out);
        // A null array is skipped because writeNull is false, so any of ids 2 to 6 may be absent.
        SafeParcelWriter.writeByteArray(out, 2, first, false);
        SafeParcelWriter.writeByteArray(out, 3, second, false);
        SafeParcelWriter.writeByteArray(out, 4, third, false);
        SafeParcelWriter.writeByteArray(out, 5, fourth, false);
        SafeParcelWriter.writeByteArray(out, 6, fifth, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
