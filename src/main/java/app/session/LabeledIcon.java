/*
 * Holds a text label and a Drawable together; both are stored as given and never reassigned.
 */
package app.session;

import android.graphics.drawable.Drawable;

public final class LabeledIcon {
    public final String label;
    public final Drawable icon;

    public LabeledIcon(String str, Drawable drawable) {
        this.label = str;
        this.icon = drawable;
    }
}
