/*
 * Holds one dial-in entry of a conference profile as three strings, filled either by Gson from the
 * JSON keys value, country and label, or from a Parcel. Instances cross Android component
 * boundaries through writeToParcel and CREATOR, which rebuild the same three fields in the same
 * order.
 */
package conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A phone or SIP number of a conference profile: the number itself (value) and its country/label.
 */
public final class DialinNumber implements Parcelable {

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("label")
    private String label;

    /**
     * Android calls this to rebuild a DialinNumber from a Parcel, or to make an empty array of
     * them.
     */
    public static final Creator<DialinNumber> CREATOR = new Creator<DialinNumber>() {
        @Override
        public DialinNumber createFromParcel(Parcel in) {
            return new DialinNumber(in);
        }

        @Override
        public DialinNumber[] newArray(int size) {
            return new DialinNumber[size];
        }
    };

    public DialinNumber() {
    }

    /**
     * Reads value, country, then label, the order writeToParcel writes them; changing one order
     * without the other would shift each field into the next.
     */
    public DialinNumber(Parcel in) {
        value = in.readString();
        country = in.readString();
        label = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getCountry() {
        return country;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(country);
        dest.writeString(label);
    }
}
