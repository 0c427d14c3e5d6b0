package ui;

/** The default target of a HostDelegate built without one; it keeps its delegate. */
public final class DefaultHostTarget {
    public final HostDelegate delegate;

    public DefaultHostTarget(HostDelegate delegate) {
        this.delegate = delegate;
    }
}
