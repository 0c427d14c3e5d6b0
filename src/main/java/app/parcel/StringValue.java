/*
 * Packs one string into a framed record under id 1; its CREATOR is a ParcelCreatorByKind of kind
 * 2.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of one string (id 1). */
public final class StringValue implements Parcelable {
    public static final Parcelable.Creator<StringValue> CREATOR = new ParcelCreatorByKind(2);

    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // A null value omits field 1, leaving an empty frame, because writeNull is false.
        SafeParcelWriter.writeString(out, 1, value, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
