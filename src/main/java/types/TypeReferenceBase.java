package types;

/**
 * Base of a type reference: a subclass names the referenced type as this class's type argument,
 * where reflection (getGenericSuperclass) can read it.
 */
public abstract class TypeReferenceBase<T> {
}
