package app.core;

import kotlin.jvm.functions.Function0;

import app.support.AbstractStore;

/** Lazily built values of a store (kind 5: the store's shared compiled statement). */
public final class SwitchFunction implements Function0<Object> {
    public final int kind;
    public final Object target;

    public SwitchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        if (kind == 5) {
            return ((AbstractStore) target).compileStatement();
        }
        throw new IllegalStateException("no value of kind " + kind);
    }
}
