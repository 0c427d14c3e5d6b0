/*
 * Wraps a non-null string that can only be built through parse, which throws ParsingFailureD when
 * the value is null. It parcels as a bare string; its CREATOR is a ParcelCreatorByKind of kind 17.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value written as a bare string; parse refuses a missing one. */
public final class ParsedStringE implements Parcelable {
    public static final Parcelable.Creator<ParsedStringE> CREATOR = new ParcelCreatorByKind(17);

    public final String value;

    private ParsedStringE(String value) {
        this.value = value;
    }

    public static ParsedStringE parse(String value) throws ParsingFailureD {
        if (value == null) {
            throw new ParsingFailureD("Missing value");
        }
        return new ParsedStringE(value);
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
        // The string is written bare, with no frame or field id, so the reading side must read a
        // plain string.
        out.writeString(value);
    }
}
