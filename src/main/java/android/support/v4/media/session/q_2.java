package android.support.v4.media.session;

/**
 * Base of a call action bound to a media or headset button: the button's key kind and d(), the
 * action the button performs.
 */
public abstract class q_2 {
    public final int kind;

    public q_2(int kind) {
        this.kind = kind;
    }

    public abstract void d();
}
