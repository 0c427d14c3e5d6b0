/*
 * Wraps a non-null string that can only be built through parse, which throws ParsingFailureH when
 * the value is null. It parcels as a bare string; its CREATOR is a ParcelCreatorByKind of kind 12.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** A value written as a bare string; parse refuses a missing one. */
public final class ParsedStringC implements Parcelable {
    public static final Parcelable.Creator<ParsedStringC> CREATOR = new ParcelCreatorByKind(12);

    public final String value;

    private ParsedStringC(String value) {
        this.value = value;
    }

    public static ParsedStringC parse(String value) throws ParsingFailureH {
        if (value == null) {
            throw new ParsingFailureH("Missing value");
        }
        return new ParsedStringC(value);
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
        // Written without any frame or field id, so the reading side must read a plain string and
        // nothing more.
        out.writeString(value);
    }
}
