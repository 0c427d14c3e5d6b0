package providers;

/** Gives a dependency value on request (type only). */
public interface ValueProvider {
}
