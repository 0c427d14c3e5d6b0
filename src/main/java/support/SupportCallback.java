package support;

/**
 * Marker of objects that serve as shared request callbacks.
 */
public interface SupportCallback {
}
