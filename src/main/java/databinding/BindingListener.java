package databinding;

import databinder.DataBinder;

/**
 * Callback told when a binding's bound values change (DataBinder.notifyChange).
 */
public interface BindingListener {
    void onBindingChanged(DataBinder binding);
}
