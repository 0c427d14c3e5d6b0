package a3;

import x6.A_2;

/**
 * Starts a block in a scope (start mode 3 = undispatched is treated like the default).
 */
public final class e_2 {
    private e_2() {
    }

    public static void r(A_2 scope, Object context, Runnable block, int start) {
        scope.launch(block);
    }
}
