/*
 * Wraps one immutable boolean and writes it as field 1 of a SafeParcelWriter frame, so true is
 * written as the int 1 under id 1.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of one boolean (id 1). */
public final class BooleanFlag implements Parcelable {
    public static final Parcelable.Creator<BooleanFlag> CREATOR = new ParcelCreatorByKind(0);

    public final boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The returned position must go to finishObjectHeader, which fills in the frame length
        // once every field is written.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeBoolean(out, 1, value);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
