package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;

/**
 * End of a fade animation, picked by the owner: the MMS viewer's toolbar stays visible after a
 * fade in and is hidden after a fade out (arg is the Boolean "shown"); a view faded out of a
 * MessageAnimatedStackView (arg is the View) is removed from it.
 */
public final class ToolbarFadeListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public ToolbarFadeListener(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (owner instanceof MMSFullscreenView && Boolean.TRUE.equals(arg)) {
            ((MMSFullscreenView) owner).toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner instanceof MMSFullscreenView) {
            ((MMSFullscreenView) owner).toolbar.setVisibility(Boolean.TRUE.equals(arg) ? View.VISIBLE : View.GONE);
        } else if (arg instanceof View && ((View) arg).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) arg).getParent()).removeView((View) arg);
        }
    }
}
