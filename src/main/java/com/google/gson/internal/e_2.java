package com.google.gson.internal;

/**
 * The app's small two-slot holder (not part of Gson). A view model's store keeps its DAO in
 * {@code b} and the LiveData it serves in {@code d}; a binding's click holder keeps its screen in
 * {@code b}/{@code d}; a socket transport task keeps its transport in {@code b}.
 */
public final class e_2 {
    private static e_2 shared;

    public Object b;
    public Object d;

    public e_2() {
    }

    /** The one store shared by the whole app, made on first use. */
    public static synchronized e_2 b() {
        if (shared == null) {
            shared = new e_2();
        }
        return shared;
    }
}
