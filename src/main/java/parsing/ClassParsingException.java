package parsing;

/**
 * A value could not be mapped to a known class.
 */
public final class ClassParsingException extends Exception {
    public ClassParsingException() {
        super("No class for this value");
    }
}
