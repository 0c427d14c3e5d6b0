/*
 * Wraps a non-null string that can only be built through parse, which throws ParsingFailureA when
 * the value is null. It parcels as a bare string; its CREATOR is a ParcelCreatorByKind of kind 9.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value written as a bare string; parse refuses a missing one. */
public final class ParsedStringA implements Parcelable {
    public static final Parcelable.Creator<ParsedStringA> CREATOR = new ParcelCreatorByKind(9);

    public final String value;

    private ParsedStringA(String value) {
        this.value = value;
    }

    public static ParsedStringA parse(String value) throws ParsingFailureA {
        if (value == null) {
            throw new ParsingFailureA("Missing value");
        }
        return new ParsedStringA(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // No header or field id is written, unlike the framed records, so the reading side must
        // take a plain string.
        out.writeString(value);
    }
}
