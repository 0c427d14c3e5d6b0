package storage;

/** The crash reporter's event file store (type only). */
public interface EventFileStore {
}
