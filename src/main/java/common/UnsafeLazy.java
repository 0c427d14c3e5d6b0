package common;

import callbacks.Initializer;

import util.Logger2;

import java.io.Serializable;

public final class UnsafeLazy implements LazyValue, Serializable {
    public Initializer initializer;
    public Object value;

    @Override
    public final Object getValue() {
        // There is no locking here, so two threads that both see the sentinel can each run the
        // initializer and overwrite the value.
        if (this.value == HttpUtils.UNINITIALIZED) {
            Initializer initializer = this.initializer;
            Logger2.checkNotNull(initializer);
            this.value = initializer.invoke();
            this.initializer = null;
        }
        return this.value;
    }

    public final String toString() {
        if (this.value != HttpUtils.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
