package app.parcel;

/** A parcelled value could not be read back. */
public class ParsingFailureA extends Exception {
    public ParsingFailureA(String message) {
        super(message);
    }
}
