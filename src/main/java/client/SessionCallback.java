package client;

/** Marks a callback object of a push session. */
public interface SessionCallback {
}
