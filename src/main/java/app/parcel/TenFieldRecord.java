/*
 * Bundles ten nested records into one framed record under ids 2 to 11, with id 1 unused. Five of
 * them are the field-less ParcelHolder records, and the others carry flags, a StringValue, a
 * ToggleFlag and a ByteArrayList. Its CREATOR is a ParcelCreatorByKind of kind 20. Writing frames
 * the whole record once, then writes each part as a nested record inside it.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import java.util.ArrayList;

/** A framed record of ten optional parts (ids 2 to 11). */
public final class TenFieldRecord implements Parcelable {
    public static final Parcelable.Creator<TenFieldRecord> CREATOR = new ParcelCreatorByKind(20);

    /**
     * Any of the ten parts may be null. The empty holder records carry information only by being
     * present or absent, since they hold no fields.
     */
    public final ParcelHolderS holderS;
    public final ParcelHolderX holderX;
    public final BooleanFlagTwo flagTwo;
    public final ParcelHolderA0 holderA0;
    public final ParcelHolderM holderM;
    public final BooleanFlag flag;
    public final ParcelHolderZ holderZ;
    public final StringValue stringValue;
    public final ToggleFlag toggle;
    public final ByteArrayList byteArrays;

    public TenFieldRecord(ParcelHolderS holderS, ParcelHolderX holderX, BooleanFlagTwo flagTwo, ParcelHolderA0 holderA0, ParcelHolderM holderM, BooleanFlag flag, ParcelHolderZ holderZ, StringValue stringValue, ToggleFlag toggle, ByteArrayList byteArrays) {
        this.holderS = holderS;
        this.holderX = holderX;
        this.flagTwo = flagTwo;
        this.holderA0 = holderA0;
        this.holderM = holderM;
        this.flag = flag;
        this.holderZ = holderZ;
        this.stringValue = stringValue;
        this.toggle = toggle;
        this.byteArrays = byteArrays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // Each part is written with the caller's flags. With writeNull false, a null part omits
        // its id, so the reader sees a missing id rather than an explicit null. For example, a
        // null holderX means id 3 never appears.
        SafeParcelWriter.writeParcelable(out, 2, holderS, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, holderX, flags, false);
        SafeParcelWriter.writeParcelable(out, 4, flagTwo, flags, false);
        SafeParcelWriter.writeParcelable(out, 5, holderA0, flags, false);
        SafeParcelWriter.writeParcelable(out, 6, holderM, flags, false);
        SafeParcelWriter.writeParcelable(out, 7, flag, flags, false);
        SafeParcelWriter.writeParcelable(out, 8, holderZ, flags, false);
        SafeParcelWriter.writeParcelable(out, 9, stringValue, flags, false);
        SafeParcelWriter.writeParcelable(out, 10, toggle, flags, false);
        SafeParcelWriter.writeParcelable(out, 11, byteArrays, flags, false);
        // Closing the frame backfills the total length, covering every nested part, so a reader
        // can skip the whole record at once.
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
