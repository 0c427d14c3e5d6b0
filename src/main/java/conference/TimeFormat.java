/*
 * Holds one time setting of a conference profile, a value and its display label, filled by Gson
 * from the JSON keys value and label or rebuilt from a Parcel through CREATOR.
 */
package conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A time setting of a conference profile (time format or time zone): its value and label.
 */
public final class TimeFormat implements Parcelable {

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("label")
    private String label;

    public static final Creator<TimeFormat> CREATOR = new Creator<TimeFormat>() {
        @Override
        public TimeFormat createFromParcel(Parcel in) {
            return new TimeFormat(in);
        }

        @Override
        public TimeFormat[] newArray(int size) {
            return new TimeFormat[size];
        }
    };

    public TimeFormat() {
    }

    /**
     * Reads value then label, the order writeToParcel writes them; the two orders must change
     * together or the fields swap.
     */
    public TimeFormat(Parcel in) {
        value = in.readString();
        label = in.readString();
    }

    public String getValue() {
        return value;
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
        dest.writeString(label);
    }
}
