package databinding;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import databinder.DataBinder;

/**
 * Observes a binding's lifecycle owner and runs the pending bindings once the owner starts.
 */
public final class BindingLifecycleObserver implements LifecycleEventObserver {
    public final DataBinder binding;

    public BindingLifecycleObserver(DataBinder binding) {
        this.binding = binding;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            binding.executePendingBindings();
        }
    }
}
