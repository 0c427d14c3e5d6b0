/*
 * Gathers eleven values, several of them other Parcelable records from this package, and writes
 * them all into one SafeParcelWriter frame under ids 2 to 12. Nested records are written inside
 * the outer frame, each framed by its own writeToParcel, and the two record lists go out as typed
 * lists.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.fido.common.Transport;
import java.util.ArrayList;

/** A framed record of eleven parts (ids 2 to 12): party records, a challenge, parameter and descriptor lists, a timeout, a selection record, a request id, a binding pair, a type text and extensions. */
public final class CompositeRecord implements Parcelable {
    public final StringTriple first;
    public final QuadStringRecord second;
    public final byte[] data;
    public final ArrayList<StringIntPair> pairs;
    /**
     * A boxed Double, so the timeout can be absent; writeDoubleObject leaves id 6 out of the frame
     * when it is null.
     */
    public final Double timeout;
    public final ArrayList<TransportBundle> transports;
    public final StringBooleanStrings selection;
    /**
     * Boxed for the same reason as the timeout: a null request id leaves id 9 out of the frame.
     */
    public final Integer requestId;
    public final StringPair binding;
    public final String text;
    public final TenFieldRecord extensions;

    public CompositeRecord(StringTriple first, QuadStringRecord second, byte[] data, ArrayList<StringIntPair> pairs, Double timeout, ArrayList<TransportBundle> transports, StringBooleanStrings selection, Integer requestId, StringPair binding, String text, TenFieldRecord extensions) {
        this.first = first;
        this.second = second;
        this.data = data;
        this.pairs = pairs;
        this.timeout = timeout;
        this.transports = transports;
        this.selection = selection;
        this.requestId = requestId;
        this.binding = binding;
        this.text = text;
        this.extensions = extensions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(out);
        // The caller's flags are passed on to every nested record so it writes with the same
        // Parcelable flags; every write here has writeNull false, so each null value is left out
        // rather than marked.
        SafeParcelWriter.writeParcelable(out, 2, first, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, second, flags, false);
        SafeParcelWriter.writeByteArray(out, 4, data, false);
        SafeParcelWriter.writeTypedList(out, 5, pairs, false);
        SafeParcelWriter.writeDoubleObject(out, 6, timeout, false);
        SafeParcelWriter.writeTypedList(out, 7, transports, false);
        SafeParcelWriter.writeParcelable(out, 8, selection, flags, false);
        SafeParcelWriter.writeIntegerObject(out, 9, requestId, false);
        SafeParcelWriter.writeParcelable(out, 10, binding, flags, false);
        SafeParcelWriter.writeString(out, 11, text, false);
        SafeParcelWriter.writeParcelable(out, 12, extensions, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
