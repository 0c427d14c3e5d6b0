package z6;

/**
 * Send result of a channel that is full.
 */
public final class j_2 {
}
