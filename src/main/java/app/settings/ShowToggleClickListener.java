/*
 * Handles clicks on the Show More/Show Less row made by addExpandToggle. Each click empties the
 * layout and calls addExpandToggle with the flag inverted. That rebuilds the extras rows and a new
 * toggle holding the new flag, so repeated clicks alternate between the collapsed and expanded
 * lists.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final public class ShowToggleClickListener
    implements View.OnClickListener
{
    public final AnsweringRuleInfoFragment fragment;
    public final LinearLayout layout;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    /**
     * The mode the row was built in: true means collapsed.
     */
    public final Boolean showMore;

    public ShowToggleClickListener(
        final LayoutInflater inflater,
        final ViewGroup container,
        final LinearLayout layout,
        final AnsweringRuleInfoFragment fragment,
        final Boolean showMore
    )
    {
        this.fragment = fragment;
        this.layout = layout;
        this.inflater = inflater;
        this.container = container;
        this.showMore = showMore;
    }

    @Override
    public void onClick( View v )
    {
        final int n = AnsweringRuleInfoFragment.ZERO_VALUE;
        // Every child of the layout is removed before the rebuild, so the new rows and toggle do
        // not stack on the old ones.
        layout.removeAllViews();
        fragment.addExpandToggle( inflater, container, layout, !showMore );
    }
}
