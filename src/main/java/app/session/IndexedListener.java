/*
 * Carries a ConfirmationOption and icon slot index into each answering-rule load it starts.
 */
package app.session;

public final class IndexedListener {
    public final ConfirmationOption owner;
    public final int index;

    public IndexedListener(ConfirmationOption owner, int index) {
        this.owner = owner;
        this.index = index;
    }
}
