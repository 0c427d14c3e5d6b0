/*
 * Computes a value once on first request, using double-checked locking on the instance itself,
 * then caches it for every later call.
 */
package common;

import kotlin.jvm.functions.Function0;

import logging.Logger2;

import java.io.Serializable;

public final class SynchronizedLazy implements LazyValue, Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = HttpUtils.UNINITIALIZED;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        // Once value holds anything but the sentinel, including null, it is returned without
        // locking. Because value is volatile, the initializing thread's write is visible here.
        Object current = this.value;

        HttpUtils uninitialized = HttpUtils.UNINITIALIZED;

        if (current != uninitialized) {
            return current;
        }
        Object result;
        synchronized (this.lock) {
            result = this.value;
            // The value is checked again under the lock, so a thread that waited while another
            // initialized returns that result instead of running the initializer a second time.
            if (result == uninitialized) {
                Function0 initializer = this.initializer;
                Logger2.checkNotNull(initializer);
                result = initializer.invoke();
                this.value = result;
                // The initializer is dropped only after it returns. If it throws, value stays
                // unset and the next call runs it again.
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        if (this.value != HttpUtils.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
