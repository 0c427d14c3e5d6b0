package com.lanralin.snapmobileandroid.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Choices of the toolbar filter spinner (a string array of the tab). */
public final class ToolbarSpinnerAdapter extends ArrayAdapter<String> {
    public ToolbarSpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
