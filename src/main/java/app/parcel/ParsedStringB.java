/*
 * Wraps a non-null string that can only be built through parse, which throws ParsingFailureE when
 * the value is null. It parcels as a bare string; its CREATOR is a ParcelCreatorByKind of kind 11.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value written as a bare string; parse refuses a missing one. */
public final class ParsedStringB implements Parcelable {
    public static final Parcelable.Creator<ParsedStringB> CREATOR = new ParcelCreatorByKind(11);

    public final String value;

    private ParsedStringB(String value) {
        this.value = value;
    }

    public static ParsedStringB parse(String value) throws ParsingFailureE {
        if (value == null) {
            throw new ParsingFailureE("Missing value");
        }
        return new ParsedStringB(value);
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
        // Only the string is written, with no frame or field id, so the reading side must read a
        // plain string.
        out.writeString(value);
    }
}
