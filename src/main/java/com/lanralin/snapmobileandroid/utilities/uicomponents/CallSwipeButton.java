package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Swipe-to-answer control: a knob is dragged from the left edge to the right one; a swipe past
 * most of the track activates it (the listener is told), a shorter one springs back.
 */
public class CallSwipeButton extends FrameLayout {

    /** Told when the control becomes active (swiped through) or inactive again. */
    public interface OnStateChangeListener {
        void onStateChange(boolean active);
    }

    private final ImageView knob;
    private final TextView hint;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;
    private Drawable hangupDrawable;
    private OnStateChangeListener listener;
    private boolean active;
    private float downX;
    private float knobStartX;

    public CallSwipeButton(Context context) {
        this(context, null);
    }

    public CallSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(200f);
        track.setColor(Color.parseColor("#33FFFFFF"));
        setBackground(track);
        hint = new TextView(context);
        hint.setText("Swipe to answer");
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        knob = new ImageView(context);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(knob, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** Knob image while the control can be swiped. */
    public void setEnabledDrawable(Drawable drawable) {
        enabledDrawable = drawable;
        updateKnob();
    }

    /** Knob image once the swipe is done. */
    public void setDisabledDrawable(Drawable drawable) {
        disabledDrawable = drawable;
        updateKnob();
    }

    /** The hang-up image, which differs for a call-queue call. */
    public void setHangupDrawableForCallQueueStatus(Drawable drawable) {
        hangupDrawable = drawable;
        setTag(drawable);
    }

    public Drawable getHangupDrawable() {
        return hangupDrawable;
    }

    public boolean isActive() {
        return active;
    }

    /** Sets the state as a finished (or undone) swipe would, telling the listener on a change. */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        knob.setTranslationX(active ? Math.max(0, getWidth() - knob.getWidth()) : 0);
        updateKnob();
        if (listener != null) {
            listener.onStateChange(active);
        }
    }

    /** The knob shows the enabled image while it can be swiped, the disabled one once used. */
    private void updateKnob() {
        Drawable drawable = active ? disabledDrawable : enabledDrawable;
        if (drawable == null) {
            drawable = enabledDrawable;
        }
        knob.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (active) {
            return false;
        }
        float track = Math.max(1, getWidth() - knob.getWidth());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                knobStartX = knob.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                knob.setTranslationX(Math.min(track, Math.max(0, knobStartX + event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (knob.getTranslationX() > track * 0.8f) {
                    setActive(true);
                } else {
                    knob.animate().translationX(0).setDuration(150).start();
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
