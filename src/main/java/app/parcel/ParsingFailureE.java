package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureE extends Exception {
    public ParsingFailureE(String message) {
        super(message);
    }
}
