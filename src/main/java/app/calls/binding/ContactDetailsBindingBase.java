/*
 * Abstract base that stores four TextViews handed in by a subclass constructor, each final and
 * public so callers reach them directly. It holds no data field and does no binding of its own.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.view.View;
import android.widget.TextView;

public abstract class ContactDetailsBindingBase extends DataBinder
{
    public final TextView primaryText;
    public final TextView quaternaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;

    public ContactDetailsBindingBase(
            View view,
            TextView primaryText,
            TextView secondaryText,
            TextView tertiaryText,
            TextView quaternaryText)
    {
        super(null, view, 0);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.quaternaryText = quaternaryText;
    }

    public static final int sDefault = 0;
}
