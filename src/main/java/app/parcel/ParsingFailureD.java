package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureD extends Exception {
    public ParsingFailureD(String message) {
        super(message);
    }
}
