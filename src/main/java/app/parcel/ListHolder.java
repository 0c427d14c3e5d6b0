/*
 * Packs a list of ShortTriple records into one framed record under field 1; its CREATOR is a
 * ParcelCreatorByKind of kind 16.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import java.util.ArrayList;

/** A framed record of a list of ShortTriple (id 1). */
public final class ListHolder implements Parcelable {
    public static final Parcelable.Creator<ListHolder> CREATOR = new ParcelCreatorByKind(16);

    public final ArrayList<ShortTriple> items;

    public ListHolder(ArrayList<ShortTriple> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // Each element is framed by its own writeToParcel. Because writeNull is false, a null list
        // leaves field 1 out instead of writing an empty or null entry.
        SafeParcelWriter.writeTypedList(out, 1, items, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
