/*
 * Adds the extras rows for AnsweringRuleInfoFragment.addExpandToggle, which hands an instance to
 * rule.extras.forEach. Each entry's key becomes the row title and its value the row value. Entries
 * with a null value are skipped. The instance reads and updates the fragment's shownCount and
 * iconShown, so the five-row cap and the single visible icon hold across all entries of one
 * rebuild.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.function.BiConsumer;

final public class RuleOptionRowAdder
    implements BiConsumer
{
    public final AnsweringRuleInfoFragment fragment;
    public final Boolean showMore;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    public final LinearLayout layout;

    public RuleOptionRowAdder(
        final LayoutInflater inflater,
        final ViewGroup container,
        final LinearLayout layout,
        final AnsweringRuleInfoFragment fragment,
        final Boolean showMore
    )
    {
        this.fragment = fragment;
        this.showMore = showMore;
        this.inflater = inflater;
        this.container = container;
        this.layout = layout;
    }

    @Override
    public void accept( final Object o1, final Object o2 )
    {
        final int n = AnsweringRuleInfoFragment.ZERO_VALUE;
        final String s = ( String )o1;
        final String s2 = ( String )o2;
        final AnsweringRuleInfoFragment fragment = this.fragment;
        // Null values add no row and do not advance shownCount, so they never use up one of the
        // five places.
        if( s2 != null )
        {
            // when collapsed, only the first five rows are shown
            if( fragment.shownCount <= 5 || !showMore )
            {
                View v = inflater.inflate( 2131558585,
                                           container,
                                           false );
                TextView title_tv = v.findViewById( R.id.setting_title );
                TextView value_tv = v.findViewById( R.id.setting_value );
                ImageView icon_iv = v.findViewById( R.id.setting_icon );
                AppCompatImageView more = v.findViewById( R.id.setting_more );
                more.setVisibility( View.GONE );

                icon_iv.setImageResource( 2131231148 );
                if( !fragment.iconShown )
                {
                    icon_iv.setVisibility( View.VISIBLE );
                    fragment.iconShown = true;
                }else{
                    icon_iv.setVisibility( View.INVISIBLE );
                }
                title_tv.setVisibility( View.VISIBLE );
                title_tv.setTextSize( 14 );
                title_tv.setTextColor( fragment.getContext().getColor( 2131099817 ) );
                value_tv.setVisibility( View.VISIBLE );
                value_tv.setTextSize( 12 );
                value_tv.setTextColor( fragment.getContext().getColor( 2131100443 ) );
                title_tv.setText( s );
                value_tv.setText( s2 );
                layout.addView( v );
                // Advances only when a row was actually added.
                fragment.shownCount++;
            }
        }
    }
}
