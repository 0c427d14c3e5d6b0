/*
 * Wraps a non-null string that can only be built through parse, which throws ParsingFailureS when
 * the value is null. It parcels as a bare string; its CREATOR is a ParcelCreatorByKind of kind 15.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value written as a bare string; parse refuses a missing one. */
public final class ParsedStringD implements Parcelable {
    public static final Parcelable.Creator<ParsedStringD> CREATOR = new ParcelCreatorByKind(15);

    public final String value;

    private ParsedStringD(String value) {
        this.value = value;
    }

    public static ParsedStringD parse(String value) throws ParsingFailureS {
        if (value == null) {
            throw new ParsingFailureS("Missing value");
        }
        return new ParsedStringD(value);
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
        // No header or field id comes before the string, so the reading side takes exactly one
        // plain string.
        out.writeString(value);
    }
}
