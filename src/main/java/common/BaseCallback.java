package common;

/** Base of the request callbacks (no members). */
public interface BaseCallback {
}
