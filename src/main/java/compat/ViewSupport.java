package compat;

import java.util.WeakHashMap;

/** Keeps the property animator of each view that has one. */
public final class ViewSupport {
    public static final WeakHashMap animatorMap = new WeakHashMap();

    private ViewSupport() {
    }
}
