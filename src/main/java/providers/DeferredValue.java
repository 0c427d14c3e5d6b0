package providers;

/** A dependency that may become available later (type only). */
public interface DeferredValue {
}
