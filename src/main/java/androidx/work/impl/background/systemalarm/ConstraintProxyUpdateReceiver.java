package androidx.work.impl.background.systemalarm;

/** Log tag of the constraint proxy updates (app class; WorkManager is not part of this build). */
public final class ConstraintProxyUpdateReceiver {
    public static final String a = "ConstrntProxyUpdtRecvr";

    private ConstraintProxyUpdateReceiver() {
    }
}
