package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A vertical stack of message views. {@link #views} lists the ones still shown; a view leaving
 * the stack is taken off the list first and removed from the layout once it has faded out
 * (TaskRunnable kind 18, animation.ToolbarFadeListener).
 */
public class MessageAnimatedStackView extends LinearLayout {
    public final ArrayList<View> views = new ArrayList<>();

    public MessageAnimatedStackView(Context context) {
        this(context, null);
    }

    public MessageAnimatedStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!views.contains(child)) {
            views.add(child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        views.remove(child);
    }
}
