package z6;

/**
 * A channel: n(value) tries to send and returns the value itself on success, an i_2 when the
 * channel is closed or a j_2 when it is full; poll() takes the next value or null.
 */
public interface h_2 {
    Object n(Object value);

    Object poll();
}
