package ui;

/** The default target of a HostDelegate built without one; it keeps its delegate. */
public final class AlertDialog2 {
    public final HostDelegate delegate;

    public AlertDialog2(HostDelegate delegate) {
        this.delegate = delegate;
    }
}
