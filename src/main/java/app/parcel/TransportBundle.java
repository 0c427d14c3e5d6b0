/*
 * Packs a type string, an id byte array and a list of FIDO Transport values into one framed record
 * under ids 2 to 4. Its CREATOR is a ParcelCreatorByKind of kind 6.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.fido.common.Transport;
import java.util.ArrayList;

/** A framed record of a type text (id 2), an id (id 3) and its transports (id 4). */
public final class TransportBundle implements Parcelable {
    public static final Parcelable.Creator<TransportBundle> CREATOR = new ParcelCreatorByKind(6);

    public final String type;
    public final byte[] id;
    public final ArrayList<Transport> transports;

    public TransportBundle(String type, byte[] id, ArrayList<Transport> transports) {
        this.type = type;
        this.id = id;
        this.transports = transports;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 2, type, false);
        SafeParcelWriter.writeByteArray(out, 3, id, false);
        // Each transport is written as a typed parcelable element. A null list, like a null type
        // or id, is left out under its id instead of being written as null.
        SafeParcelWriter.writeTypedList(out, 4, transports, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
