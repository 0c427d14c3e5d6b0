/*
 * Turns one String[] from rule.entries into rows, one per non-null element, for the
 * entries.forEach call in AnsweringRuleInfoFragment.onCreateView. The row value is the element
 * itself, and the title comes from a lookup chosen by the rule handler's ordinal. Rows share the
 * fragment's iconShown flag, so the visible icon goes to the first row added across all adders.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.function.Consumer;

final public class RuleStringRowAdder
    implements Consumer
{
    public final AnsweringRuleInfoFragment fragment;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    public final LinearLayout layout;

    public RuleStringRowAdder(
        final AnsweringRuleInfoFragment fragment,
        final LayoutInflater inflater,
        final ViewGroup container,
        final LinearLayout layout
    )
    {
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
        this.layout = layout;
    }

    @Override
    public void accept( final Object o )
    {
        final int n = AnsweringRuleInfoFragment.ZERO_VALUE;
        // Every element of rule.entries must be a String[]; any other type fails this cast.
        final String[] r = ( String [] ) o;
        final AnsweringRuleInfoFragment fragment = this.fragment;
        fragment.getClass();
        int i;
        // i is the element's position and is also the lookup index for titles. Null slots are
        // skipped but keep their index, so {"a", null, "c"} gives two rows titled from positions 0
        // and 2.
        for( i = n; i < r.length; i++ )
        {
            if( r[i] != null )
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
                // title depends on the rule type's ordinal
                switch( fragment.rule.handler.ordinal() )
                {
                    case 0:
                    {
                        title_tv.setText( fragment.typeLabels[i] );
                        break;
                    }
                    // Ordinal 2 looks up the title in extras using the Integer key i. Ordinals
                    // other than 0 and 2 keep the title text as inflated.
                    case 2:
                    {
                        title_tv.setText( ( String )fragment.rule.extras
                                          .get( Integer.valueOf( i ) ) );
                        break;
                    }
                }
                value_tv.setText( r[i] );
                layout.addView( v );
            }
        }
    }
}
