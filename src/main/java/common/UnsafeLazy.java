/*
 * A lazy value without locking: getValue runs initializer on the first call and caches the result,
 * so concurrent first calls may each run it. No constructor sets initializer, so it must be
 * assigned before the first getValue, or checkNotNull fails.
 */
package common;

import kotlin.jvm.functions.Function0;

import logging.Logger2;

import java.io.Serializable;

public final class UnsafeLazy implements LazyValue, Serializable {
    public Function0 initializer;
    public Object value = HttpUtils.UNINITIALIZED;

    @Override
    public final Object getValue() {
        if (this.value == HttpUtils.UNINITIALIZED) {
            Function0 initializer = this.initializer;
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
