package callbacks;

/** Callback handed to the crash controller's background work (type only). */
public interface TaskCallback {
}
