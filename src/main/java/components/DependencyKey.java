package components;

/** Names a dependency by its class. */
public final class DependencyKey {
    public final Class<?> type;

    private DependencyKey(Class<?> type) {
        this.type = type;
    }

    public static DependencyKey of(Class<?> type) {
        return new DependencyKey(type);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash both come from the wrapped class alone, so separate of() calls for the
        // same class give interchangeable map keys.
        return other instanceof DependencyKey && ((DependencyKey) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type.getName();
    }
}
