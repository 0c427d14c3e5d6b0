package ids;

/** The crash reporter's installation-id store (type only). */
public interface IdStore {
}
