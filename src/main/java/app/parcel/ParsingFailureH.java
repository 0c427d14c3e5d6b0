package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureH extends Exception {
    public ParsingFailureH(String message) {
        super(message);
    }
}
