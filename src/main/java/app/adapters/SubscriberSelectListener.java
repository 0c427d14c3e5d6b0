package app.adapters;

/**
 * A screen that lists subscribers with SubscriberAdapter; the adapter records the pick on it
 * (SubscriberChooserFragment: selectedIndex, checked).
 */
public interface SubscriberSelectListener {
}
