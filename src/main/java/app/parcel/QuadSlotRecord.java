/*
 * Bundles a ListHolder, a BytePair, a BooleanFlagThree and a ByteBooleanPair under ids 1 to 4 of
 * one framed record. Its CREATOR is a ParcelCreatorByKind of kind 19.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A framed record of four optional parts (ids 1 to 4). */
public final class QuadSlotRecord implements Parcelable {
    public static final Parcelable.Creator<QuadSlotRecord> CREATOR = new ParcelCreatorByKind(19);

    public final ListHolder list;
    public final BytePair bytePair;
    public final BooleanFlagThree flag;
    public final ByteBooleanPair byteBooleanPair;

    public QuadSlotRecord(ListHolder list, BytePair bytePair, BooleanFlagThree flag, ByteBooleanPair byteBooleanPair) {
        this.list = list;
        this.bytePair = bytePair;
        this.flag = flag;
        this.byteBooleanPair = byteBooleanPair;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // Each part is written as a nested record with the caller's flags passed through. Because
        // writeNull is false, a null part is omitted rather than written, so the reader finds that
        // id absent and any part may be missing.
        SafeParcelWriter.writeParcelable(out, 1, list, flags, false);
        SafeParcelWriter.writeParcelable(out, 2, bytePair, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, flag, flags, false);
        SafeParcelWriter.writeParcelable(out, 4, byteBooleanPair, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
