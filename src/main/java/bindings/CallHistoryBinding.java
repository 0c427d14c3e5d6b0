package bindings;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Continuation that ends a queued step with no result (kind 27), so the next queued task waits for
 * this one whatever its outcome.
 */
public final class CallHistoryBinding implements Continuation {
    public final int kind;
    public final Object owner;

    public CallHistoryBinding(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object then(Task task) {
        return null;
    }
}
