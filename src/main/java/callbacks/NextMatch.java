package callbacks;

/** Finds the next delimiter match of a delimited sequence. */
public interface NextMatch {
}
