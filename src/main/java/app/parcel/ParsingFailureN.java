package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureN extends Exception {
    public ParsingFailureN(String message) {
        super(message);
    }
}
