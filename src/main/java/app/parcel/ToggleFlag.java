/*
 * Packs one boolean into a framed record under id 1; its CREATOR is a ParcelCreatorByKind of kind
 * 1.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of one on/off toggle (id 1). */
public final class ToggleFlag implements Parcelable {
    public static final Parcelable.Creator<ToggleFlag> CREATOR = new ParcelCreatorByKind(1);

    public final boolean enabled;

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // A primitive boolean is always written, so field 1 is present whether the value is true
        // or false.
        SafeParcelWriter.writeBoolean(out, 1, enabled);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
