package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureS extends Exception {
    public ParsingFailureS(String message) {
        super(message);
    }
}
