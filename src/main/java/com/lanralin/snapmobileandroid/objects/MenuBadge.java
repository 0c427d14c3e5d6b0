/*
 * Passes bounds, drawing, alpha and color filter through to one drawable loaded from a resource.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The menu background drawable the conversation screens load for their toolbar menu. */
public class MenuBadge extends Drawable {
    /**
     * Every forwarding method checks this for null, so a drawable that did not load leaves the
     * badge blank.
     */
    private final Drawable icon;

    public MenuBadge(Context context, int drawableRes) {
        icon = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (icon != null) {
            // Without this the inner drawable keeps its own bounds, empty by default, and draws
            // nothing.
            icon.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null) {
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever the wrapped drawable's opacity.
        return PixelFormat.TRANSLUCENT;
    }
}
