/*
 * Each constant carries a fixed code, and its Parcel form is just that int with no frame around
 * it.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** An error kind written as its code; fromIndex refuses an unknown code. */
public enum IndexedEnum implements Parcelable {
    NOT_SUPPORTED_ERR(9),
    INVALID_STATE_ERR(11),
    SECURITY_ERR(18),
    NETWORK_ERR(19),
    ABORT_ERR(20),
    TIMEOUT_ERR(23),
    ENCODING_ERR(27),
    UNKNOWN_ERR(28),
    CONSTRAINT_ERR(29),
    DATA_ERR(30),
    NOT_ALLOWED_ERR(35),
    ATTESTATION_NOT_PRIVATE_ERR(36);

    public static final Parcelable.Creator<IndexedEnum> CREATOR = new ParcelCreatorByKind(28);

    public final int code;

    IndexedEnum(int code) {
        this.code = code;
    }

    /**
     * Codes are not consecutive, so the ordinal cannot stand in for them: the lookup scans
     * values() and compares codes. For example, 23 finds TIMEOUT_ERR, while 10 matches nothing and
     * throws ParsingFailureN.
     */
    public static IndexedEnum fromIndex(int code) throws ParsingFailureN {
        for (IndexedEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new ParsingFailureN("Unknown code " + code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
    }
}
