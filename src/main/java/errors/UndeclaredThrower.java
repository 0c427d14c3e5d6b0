package errors;

/** Rethrows the exception a WrappedException carries. */
public interface UndeclaredThrower {
    Object apply(WrappedException exception);
}
