/*
 * Writes and reads a framed record with no fields. Writing closes the header straight away at zero
 * length. Reading skips every field found up to the end the header gives, then builds an instance.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** An extension record carried with no fields of its own: an empty framed record. */
public final class ParcelHolderS implements Parcelable {
    public static final Parcelable.Creator<ParcelHolderS> CREATOR = new Parcelable.Creator<ParcelHolderS>() {
        @Override
        public ParcelHolderS createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            while (in.dataPosition() < end) {
                // Reads each field's header int, which holds its id and size, and skips by that
                // size, so extra fields written by a sender are tolerated.
                SafeParcelReader.skipUnknownField(in, in.readInt());
            }
            // Fails unless reading stopped exactly at the end the header gave, which catches a
            // field size that runs past the frame.
            SafeParcelReader.ensureAtEnd(in, end);
            return new ParcelHolderS();
        }

        @Override
        public ParcelHolderS[] newArray(int size) {
            return new ParcelHolderS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcelWriter.finishObjectHeader(out, SafeParcelWriter.beginObjectHeader(out));
    }
}
