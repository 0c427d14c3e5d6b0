package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.widget.ArrayAdapter;

import java.util.function.Consumer;

/** Adds each value it is given to an ArrayAdapter (kind 0: the SMS number picker list). */
public final class AddToAdapterAction implements Consumer<Object> {
    public final int kind;
    public final ArrayAdapter adapter;

    public AddToAdapterAction(int kind, ArrayAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void accept(Object value) {
        adapter.add(value);
    }
}
