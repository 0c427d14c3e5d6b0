package workutils;

import work.WorkManagerHelper;

/** Cancels a named job of the work helper (the token refresh job at logout). */
public final class TokenRefreshRequest implements Runnable {
    public final WorkManagerHelper workManager;
    public final String name;
    public final boolean interrupt;

    public TokenRefreshRequest(WorkManagerHelper workManager, String name, boolean interrupt) {
        this.workManager = workManager;
        this.name = name;
        this.interrupt = interrupt;
    }

    @Override
    public final void run() {
        workManager.cancelUniqueWork(name, interrupt);
    }
}
