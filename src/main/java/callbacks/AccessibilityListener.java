package callbacks;

/** Marks a callback object that also serves accessibility callbacks. */
public interface AccessibilityListener {
}
