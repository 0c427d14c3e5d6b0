package android.support.v4.media.session;

/** The app's holder of a cascading menu (not part of the support library): {@code d} is the menu. */
public final class l_2 {
    public final Object d;

    public l_2(Object d) {
        this.d = d;
    }
}
