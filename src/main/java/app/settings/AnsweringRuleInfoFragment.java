/*
 * Shows a read-only bottom-sheet summary of one answering rule, which onCreate reads from the
 * fragment arguments and onCreateView turns into rows. The view gets a header, a type label, one
 * row per ring icon, and a body chosen by handler: custom rules get count rows, while others get
 * entry rows, extras rows with a Show More/Show Less toggle, forwarding rows and, for three
 * handlers, detail rows. RuleStringRowAdder, RuleOptionRowAdder and ShowToggleClickListener add
 * rows to the same layouts and share the public iconShown and shownCount fields. Of the rows that
 * check iconShown, only the first shows its icon. A window-focus listener is attached with the
 * view and removed in onPause, onDismiss and onDestroy.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.ClickAction;
import app.ui.DialogShowListener;
import app.ui.WindowFocusListener;
import logging.Logger2;
import rules.ActionListener;
import app.session.ConfirmationOption;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;


import org.linphone.LinphoneService;

public class AnsweringRuleInfoFragment
    extends BottomSheetDialogFragment
{
    /**
     * Starting index for the loops in this class and in RuleStringRowAdder.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Counts the extras rows added by RuleOptionRowAdder. addExpandToggle resets it to 1 before
     * each rebuild, and in collapsed mode a row is added only while it is at most 5.
     */
    public Integer shownCount = 0;
    /**
     * Titles for entry rows when the handler ordinal is 0, looked up by the element's position
     * inside each entry array. Loaded in onCreateView before any RuleStringRowAdder runs.
     */
    public String[] typeLabels = null;
    /**
     * Deserialized in onCreate. Every step of onCreateView and every helper class reads it, so it
     * must be set before the view is built.
     */
    public ConfirmationOption rule;
    /**
     * Assigned together with headerIcon in onCreateView, before updateHeader reads both.
     */
    public TextView headerText;
    public ImageView headerIcon;
    public ImageSpan iconSpan;
    public SpannableString titleSpan;
    /**
     * Null until onCreateView runs. The lifecycle methods reach the ViewTreeObserver through it,
     * and any exception they hit there is caught and printed.
     */
    public View rootView;

    /**
     * The first row that checks this flag shows its icon and sets it. Later rows use INVISIBLE,
     * which keeps the icon's space so the titles stay aligned. No shown code sets it back to
     * false.
     */
    public boolean iconShown = false;
    /**
     * A single final instance, so each remove call detaches exactly the object that onCreateView
     * and onResume added.
     */
    public final WindowFocusListener focusListener =
        new WindowFocusListener( 4 );

    private static boolean isAllWhitespace( final String s )
    {
        final int len = s.length();
        int i = ZERO_VALUE;
        while( i < len )
        {
            int cp = s.codePointAt( i );
            if( !Character.isWhitespace( cp ) )
            {
                return false;
            }
            i += Character.charCount( cp );
        }
        return true;
    }

    /**
     * Keeps the default bottom-sheet dialog and only installs a DialogShowListener, built from
     * this fragment and 4, as its show listener.
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final Dialog dialog =
            super.onCreateDialog( savedInstanceState );
        dialog.setOnShowListener(
            new DialogShowListener(
                this,
                4
            )
        );
        return dialog;
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState )
    {
        // Inflated with the container for layout parameters but not attached; the dialog attaches
        // the returned view.
        rootView = inflater.inflate( 2131558530,
                                     container,
                                     false );
        typeLabels = getResources().getStringArray( 2130903049 );
        // Lets the root view take focus in touch mode; requestFocus then gives it focus when the
        // sheet opens.
        rootView.setFocusableInTouchMode( true );
        rootView.requestFocus();

        LinearLayout lv = rootView.findViewById( R.id.rule_rings_container );
        LinearLayout cv = rootView.findViewById( R.id.rule_counts_container );
        LinearLayout lv2 = rootView.findViewById( R.id.rule_cdetails_container );
        CardView v = rootView.findViewById( R.id.rule_header_card );
        TextView title_tv = rootView.findViewById( R.id.rule_title );
        TextView type_tv = rootView.findViewById( R.id.rule_type );
        View divider1 = rootView.findViewById( R.id.divider1 );
        View divider2 = rootView.findViewById( R.id.divider2 );
        headerText = rootView.findViewById( R.id.rule_header_text );
        headerIcon = rootView.findViewById( R.id.rule_header_icon );
        // Must follow the two assignments above, because updateHeader reads headerText and
        // headerIcon.
        updateHeader();

        // The header card is hidden only when the rule is neither persistent nor selected; either
        // flag keeps it.
        if( !rule.persistent && !rule.selected )
        {
            v.setVisibility( View.GONE );
        }
        title_tv.setText( rule.name );
        rule.entries.size();
        // type description depends on the rule type's ordinal
        switch( rule.handler.ordinal() )
        {
            case 0:
            {
                type_tv.setText( 2131952862 );
                break;
            }
            case 1:
            {
                type_tv.setText( 2131951719 );
                break;
            }
            case 2:
            {
                type_tv.setText( 2131952864 );
                break;
            }
            case 4:
            case 5:
            {
                type_tv.setText( 2131951703 );
                break;
            }
            // Reached for ordinal 3 and for any ordinal above 5.
            default:
            {
                type_tv
                    .setText( 2131951702 );
                break;
            }
        }

        // Adds one row per ring icon. The loop stops at the end of the array or at the first zero
        // id, so ids {a, b, 0, c} give rows for a and b only. rule.labels is read at the same
        // index.
        for( int i = ZERO_VALUE;
             i < rule.iconResIds.length
                 && rule.iconResIds[i] != 0;
             i++ )
        {
            final View ringView = inflater.inflate( 2131558585,
                                               container,
                                               false );
            final TextView lblTv = ringView.findViewById( R.id.setting_title );
            final TextView ringValTv = ringView.findViewById( R.id.setting_value );
            final ImageView imgv = ringView.findViewById( R.id.setting_icon );

            lblTv.setVisibility( View.VISIBLE );
            imgv.setVisibility( View.VISIBLE );
            // figure out ring timings
            // entries look like "<target>;...=<seconds>", grouped by delay
            String[] split;
            // Nine buckets. Index k collects targets for a delay of 5 * (k + 1) seconds, so index
            // 2 collects the "15" entries. The buckets are rebuilt for every icon row.
            final String[] ringTimings = {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
            };
            // The split result is assigned inside the loop condition, so confirmText is split
            // again on ", " on every check.
            for( int o = ZERO_VALUE;
                 o < ( split = rule.confirmText.split( ", " ) ).length;
                 o++ )
            {
                // The value is everything after the first '='. If an entry has no '=', indexOf
                // gives -1 and the whole entry becomes the value.
                String val = ( split )[o].substring( ( split )[o]
                                               .indexOf( "=" ) + 1, ( split )[o]
                                               .length() );
                // Matching is on exact strings, so only "5" through "45" in steps of five are
                // bucketed. Values such as "05", "50" or " 5" match no case and are dropped.
                switch( val )
                {
                    case "5":
                    {
                        // Appends the text from the start of the entry up to, but not including,
                        // the character just before the ';', then a ", " separator that the
                        // summary step below trims.
                        ringTimings[0] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "10":
                    {
                        ringTimings[1] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "15":
                    {
                        ringTimings[2] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "20":
                    {
                        ringTimings[3] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "25":
                    {
                        ringTimings[4] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "30":
                    {
                        ringTimings[5] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "35":
                    {
                        ringTimings[6] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "40":
                    {
                        ringTimings[7] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                    case "45":
                    {
                        ringTimings[8] += ( split )[o].substring( 0, ( ( split )[o]
                                                                .indexOf( ";" ) - 1 ) ) + ", ";
                        break;
                    }
                }
            }
            // Buckets are emitted in ascending delay order, one line each, with the trailing ", "
            // cut off by length - 2. Example: bucket 0 = "X, Y, " and bucket 1 = "Z, " give
            // "\nAfter 5 seconds ring X, Y\nAfter 10 seconds ring Z". Empty buckets add nothing,
            // so the text stays "" when no entry matched.
            String ringTiming = "";
            if( ringTimings[0].length() > 0 )
            {
                ringTiming += "\nAfter 5 seconds ring " + ringTimings[0]
                    .substring( 0, ( ringTimings[0].length() - 2 ) );
            }
            if( ringTimings[1].length() > 0 )
            {
                ringTiming += "\nAfter 10 seconds ring " + ringTimings[1]
                    .substring( 0, ( ringTimings[1].length() - 2 ) );
            }
            if( ringTimings[2].length() > 0 )
            {
                ringTiming += "\nAfter 15 seconds ring " + ringTimings[2]
                    .substring( 0, ( ringTimings[2].length() - 2 ) );
            }
            if( ringTimings[3].length() > 0 )
            {
                ringTiming += "\nAfter 20 seconds ring " + ringTimings[3]
                    .substring( 0, ( ringTimings[3].length() - 2 ) );
            }
            if( ringTimings[4].length() > 0 )
            {
                ringTiming += "\nAfter 25 seconds ring " + ringTimings[4]
                    .substring( 0, ( ringTimings[4].length() - 2 ) );
            }
            if( ringTimings[5].length() > 0 )
            {
                ringTiming += "\nAfter 30 seconds ring " + ringTimings[5]
                    .substring( 0, ( ringTimings[5].length() - 2 ) );
            }
            if( ringTimings[6].length() > 0 )
            {
                ringTiming += "\nAfter 35 seconds ring " + ringTimings[6]
                    .substring( 0, ( ringTimings[6].length() - 2 ) );
            }
            if( ringTimings[7].length() > 0 )
            {
                ringTiming += "\nAfter 40 seconds ring " + ringTimings[7]
                    .substring( 0, ( ringTimings[7].length() - 2 ) );
            }
            if( ringTimings[8].length() > 0 )
            {
                ringTiming += "\nAfter 45 seconds ring " + ringTimings[8]
                    .substring( 0, ( ringTimings[8].length() - 2 ) );
            }
            // The icon id picks the row title. Five cases also show a value made of a fixed prefix
            // string plus the label, two show only the title, and one shows the label followed by
            // the ring timing text. Unknown ids blank the title.
            switch( rule.iconResIds[i] )
            {
                case 2131231217:
                {
                    lblTv.setText( 2131951711 );
                    ringValTv.setVisibility( View.VISIBLE );
                    ringValTv.setText( getString( 2131951712 )+ " " + rule.labels[i] );
                    break;
                }
                case 2131231219:
                {
                    lblTv.setText( 2131951708 );
                    break;
                }
                case 2131231220:
                {
                    lblTv.setText( 2131951710 );
                    ringValTv.setVisibility( View.VISIBLE );
                    ringValTv.setText( getString( 2131951712 )+ " " + rule.labels[i] );
                    break;
                }
                case 2131231221:
                {
                    lblTv.setText( 2131951713 );
                    ringValTv.setVisibility( View.VISIBLE );
                    ringValTv.setText( getString( 2131951712 )+ " " + rule.labels[i] );
                    break;
                }
                case 2131231222:
                {
                    lblTv.setText( 2131951714 );
                    ringValTv.setVisibility( View.VISIBLE );
                    ringValTv.setText( getString( 2131951712 )+ " " + rule.labels[i] );
                    break;
                }
                case 2131231223:
                {
                    lblTv.setText( 2131951717 );
                    break;
                }
                case 2131231224:
                {
                    lblTv.setText( 2131951718 );
                    ringValTv.setVisibility( View.VISIBLE );
                    // Only this case uses ringTiming. Because that text starts with a newline,
                    // each delay line appears below the label.
                    ringValTv.setText( rule.labels[i] + ringTiming );
                    break;
                }
                case 2131231225:
                {
                    lblTv.setText( 2131951715 );
                    ringValTv.setVisibility( View.VISIBLE );
                    ringValTv.setText( getString( 2131951712 )+ " " + rule.labels[i] );
                    break;
                }
                default:
                    lblTv.setText( "" );
                    break;
            }
            // The same id that chose the title is drawn as the icon, so image and title always
            // belong together.
            imgv.setImageResource( rule.iconResIds[i] );
            lv.addView( ringView );
        }

        // Passes the rule type and name to Logger2 with this class name as its tag.
        Logger2.log( new StringBuilder( "Type is::" ).append( rule.type ).append( ":: for ::" ),
                rule.name,
                "AnsweringRuleInfoFragment" );
        // Custom rules show one count row per collection instead of their contents. Each row is
        // added only when its collection is non-empty, so an empty custom rule gets no rows here.
        if( rule.handler == ActionListener.TYPE_CUSTOM )
        {
            if( !rule.entries.isEmpty() )
            {
                addCountRow( inflater, container, getString( 2131952862 ),
                             rule.entries.size(), cv );
            }
            if( !rule.forwardingOptions.isEmpty() )
            {
                addCountRow( inflater, container, getString( 2131951719 ),
                             rule.forwardingOptions.size(), cv );
            }
            if( !rule.extras.isEmpty() )
            {
                addCountRow( inflater, container, getString( 2131952864 ),
                             rule.extras.size(), cv );
            }
            // The second divider is hidden only on the custom path; the other path leaves its
            // visibility as inflated.
            divider2.setVisibility( View.GONE );
        }else{
            if( !rule.entries.isEmpty() )
            {
                // Each element of entries is a String[], which RuleStringRowAdder expands into one
                // row per non-null slot.
                rule.entries.forEach(
                    new RuleStringRowAdder(
                        this,
                        inflater,
                        container,
                        cv
                    )
                );
            }

            // Starts in collapsed form (showMore true): up to five extras rows, plus the toggle
            // row when extras holds more than five entries.
            addExpandToggle( inflater, container, cv, true );

            for( int i = ZERO_VALUE;
                 i < rule.forwardingOptions.size();
                 i++ )
            {
                // Null options are skipped but still advance i. So if option 0 is null, no row
                // from this loop can take the visible icon.
                if( rule.forwardingOptions.get( i ) != null )
                {
                    View r = inflater.inflate( 2131558585, container, false );
                    TextView item_title_tv = r.findViewById( R.id.setting_title );
                    TextView value_tv = r.findViewById( R.id.setting_summary );
                    ImageView icon_iv = r.findViewById( R.id.setting_icon );
                    icon_iv.setImageResource( 2131231148 );

                    // Requires both the first position and no icon shown yet. If an entry or
                    // extras row already set iconShown, every forwarding icon stays invisible.
                    if( i == ZERO_VALUE && !iconShown )
                    {
                        icon_iv.setVisibility( View.VISIBLE );
                        iconShown = true;
                    }else{
                        icon_iv.setVisibility( View.INVISIBLE );
                    }
                    item_title_tv.setVisibility( View.VISIBLE );
                    item_title_tv.setTextSize( 14 );
                    item_title_tv.setTextColor( getContext()
                                                    .getColor( 2131099817 ) );
                    value_tv.setVisibility( View.GONE );
                    AppCompatImageView more = r.findViewById( R.id.setting_more );
                    more.setVisibility( View.GONE );
                    // Each option is parsed as HTML, so its tags render as styled text rather than
                    // as literal markup.
                    item_title_tv.setText( Html.fromHtml(
                        ( String )rule.forwardingOptions.get( i ),
                            Html.FROM_HTML_MODE_LEGACY ) );
                    cv.addView( r );
                }
            }

            // Only these three handlers get detail rows and a visible first divider; every other
            // handler hides divider1.
            switch( rule.handler )
            {
                case TYPE_DOW:
                case TYPE_HOLIDAYS:
                case TYPE_SD:
                {
                    divider1.setVisibility( View.VISIBLE );
                    // The blank test uses trim(), which strips only chars up to U+0020. A value
                    // made of em spaces passes here, and addDetailRow then replaces it with its
                    // fallback string.
                    if( rule.secondaryText != null
                        && !rule.secondaryText.trim().isEmpty() )
                    {
                        addDetailRow(
                                     inflater,
                                     container,
                                     getString( 2131952861 ),
                                     rule.secondaryText,
                                     lv2
                        );
                    }
                    // The primary row is always added. A null value takes one fallback string, and
                    // an empty or whitespace-only value is replaced by another inside
                    // addDetailRow.
                    addDetailRow(
                                 inflater,
                                 container,
                                 getString( 2131952866 ),
                                 ( rule.primaryText == null ?
                                     getString( 2131952451 ) : rule.primaryText ),
                                 lv2
                    );
                    if( rule.tertiaryText != null
                        && !rule.tertiaryText.trim().isEmpty() )
                    {
                        addDetailRow(
                                     inflater,
                                     container,
                                     getString( 2131952863 ),
                                     ( rule.tertiaryText == null ?
                                         getString( 2131952451 ) : rule
                                           .tertiaryText ),
                                     lv2
                        );
                    }
                    break;
                }
                default:
                {
                    divider1.setVisibility( View.GONE );
                    break;
                }
            }
        }

        Toolbar toolBar = rootView.findViewById( R.id.rule_header_bar );
        toolBar.setNavigationIcon( 2131231057 );
        // Navigation clicks go to a ClickAction built from 9 and this fragment; menu item clicks
        // go to an f_2 built from 7 and this fragment.
        toolBar.setNavigationOnClickListener(
            new ClickAction(
                9,
                this
            ) );
        toolBar.inflateMenu( 2131689474 );
        toolBar.setOnMenuItemClickListener(
            new com.google.gson.internal.f_2(
                7,
                this
            )
        );
        Menu menu = toolBar.getMenu();
        // The toggle item's icon and label both follow rule.selected, matching the choice made in
        // updateHeader.
        if( rule.selected )
        {
            iconSpan = new ImageSpan( getContext(), 2131231095 );
            // Four leading spaces: the ImageSpan covers the first one, and the remaining three
            // separate the label from the icon.
            titleSpan = new SpannableString(
                "    " + getString( 2131951709 ) );
        }else{
            iconSpan = new ImageSpan( getContext(), 2131231097 );
            titleSpan = new SpannableString(
                "    " + getString( 2131951707 ) );

        }
        // The span covers index 0 only, so exactly one space is drawn as the drawable. The flags
        // argument is 0.
        titleSpan.setSpan( iconSpan, 0, 1, 0 );
        menu.findItem( R.id.rule_toggle_active )
            .setTitle( titleSpan );
        // Attached last, once the view tree is complete. onResume re-registers the listener, and
        // onPause, onDismiss and onDestroy remove it.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener( focusListener );
        return rootView;
    }

    /**
     * Adds one summary row reading "label (count)"; label "L" with count 3 gives "L (3)". The text
     * goes in setting_summary, and both "more" views are hidden. The icon follows the shared
     * iconShown rule.
     */
    public final void addCountRow(
        LayoutInflater inflater,
        ViewGroup container,
        String lbl,
        Integer cnt,
        LinearLayout layout )
    {
        View r = inflater.inflate( 2131558585, container, false );
        TextView title_tv = r.findViewById( R.id.setting_title );
        TextView value_tv = r.findViewById( R.id.setting_summary );
        ImageView icon_iv = r.findViewById( R.id.setting_icon );
        LinearLayout more1 = r.findViewById( R.id.setting_more_layout );
        AppCompatImageView more2 = r.findViewById( R.id.setting_more );
        icon_iv.setImageResource( 2131231148 );
        if( !iconShown )
        {
            icon_iv.setVisibility( View.VISIBLE );
            iconShown = true;
        }else{
            icon_iv.setVisibility( View.INVISIBLE );
        }
        more1.setVisibility( View.GONE );
        value_tv.setVisibility( View.VISIBLE );
        more2.setVisibility( View.GONE );
        value_tv.setText( lbl + " (" + cnt + ")" );
        layout.addView( r );
    }

    /**
     * Rebuilds the extras rows into the layout. showMore true means collapsed, showing five rows
     * and "Show More"; false means expanded, showing every non-null row and "Show Less".
     * shownCount is reset first, so the five-row cap counts from this call.
     */
    public final void addExpandToggle(
        LayoutInflater inflater,
        ViewGroup container,
        LinearLayout layout,
        Boolean showMore )
    {
        shownCount = 1;
        if( !rule.extras.isEmpty() )
        {
            rule.extras
                .forEach(
                    new RuleOptionRowAdder(
                        inflater,
                        container,
                        layout,
                        this,
                        showMore )
                );
        }
        // more than five rows: add a row that toggles between all and the first five
        if( rule.extras.size() > 5 )
        {
            // The toggle row goes after the extras rows. Its value view is hidden, so only the
            // clickable title shows.
            View r = inflater.inflate( 2131558585, container, false );
            TextView title_tv = r.findViewById( R.id.setting_title );
            TextView value_tv = r.findViewById( R.id.setting_value );
            ImageView icon_iv = r.findViewById( R.id.setting_icon );
            AppCompatImageView more = r.findViewById( R.id.setting_more );
            more.setVisibility( View.GONE );
            icon_iv.setImageResource( 2131231148 );
            if( !iconShown )
            {
                icon_iv.setVisibility( View.VISIBLE );
                iconShown = true;
            }else{
                icon_iv.setVisibility( View.INVISIBLE );
            }
            title_tv.setVisibility( View.VISIBLE );
            title_tv.setTextSize( 14 );
            title_tv.setTextColor( getContext().getColor( 2131099697 ) );
            value_tv.setVisibility( View.GONE );
            value_tv.setTextSize( 12 );
            value_tv.setTextColor( getContext().getColor( 2131100443 ) );
            // The label names what a click will do: collapsed shows "Show More", expanded shows
            // "Show Less".
            title_tv.setText( ( showMore ?
                        "Show More":
                            "Show Less" ) );
            // The listener keeps the current flag and, on click, rebuilds the rows with the
            // opposite flag.
            title_tv.setOnClickListener( new ShowToggleClickListener( inflater,
                                            container,
                                            layout,
                                            this,
                                            showMore
                                        )
            );
            layout.addView( r );
        }
    }

    /**
     * Adds a label/value row whose icon is always INVISIBLE and never touches iconShown, so detail
     * rows stay aligned without taking the visible icon. val must not be null; the callers above
     * make sure of that. An empty or whitespace-only val is replaced with a fallback string.
     */
    public final void addDetailRow(
        LayoutInflater inflater,
        ViewGroup container,
        String lbl,
        String val,
        LinearLayout layout )
    {
        if( val.isEmpty() || isAllWhitespace( val ) )
        {
            val = getString( 2131952648 );
        }
        View r = inflater.inflate( 2131558585, container, false );
        TextView title_tv = r.findViewById( R.id.setting_title );
        TextView value_tv = r.findViewById( R.id.setting_value );
        ImageView icon_iv = r.findViewById( R.id.setting_icon );
        icon_iv.setImageResource( 2131231148 );
        icon_iv.setVisibility( View.INVISIBLE );
        title_tv.setVisibility( View.VISIBLE );
        title_tv.setTextSize( 14 );
        title_tv.setTextColor( getContext().getColor( 2131099817 ) );
        value_tv.setVisibility( View.VISIBLE );
        value_tv.setTextSize( 12 );
        value_tv.setTextColor( getContext().getColor( 2131100443 ) );
        title_tv.setText( lbl );
        value_tv.setText( val );
        layout.addView( r );
    }
    /**
     * Chooses the header text and icon from rule.selected. It takes the context from headerText,
     * so it works only after onCreateView has assigned both views.
     */
    public final void updateHeader()
    {
        Context context = headerText.getContext();

        headerText.setText(
            context.getString( rule.selected ? 2131952036 : 2131951675 )
        );
        headerIcon.setImageResource(
            rule.selected
                ? 2131231218
                : 2131231216
        );
    }
    @Override
    public final void onCreate( @Nullable final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The arguments must hold a ConfirmationOption under "answering_rule"; any other
        // serializable type fails the cast.
        rule = ( ConfirmationOption )getArguments().getSerializable(
            "answering_rule"
        );
    }

    @Override
    public final void onDestroy()
    {
        Logger2.log( "AnsweringRuleInfoFragment", "onDestroy" );
        try
        {
            // Removes the listener once more. If rootView is null or the observer is no longer
            // alive, the exception is printed and destruction continues.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(
                focusListener
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        try
        {
            // Removes before adding, so the listener that onCreateView already added is not
            // registered a second time.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(
                focusListener
            );
            rootView.getViewTreeObserver().addOnWindowFocusChangeListener(
                focusListener
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public final void onPause()
    {
        try
        {
            // Detaches the listener while paused; onResume attaches it again.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(
                focusListener
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public final void onDismiss( final DialogInterface dialog )
    {
        try
        {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(
                focusListener
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Passes false to LinphoneService.setSettingsOpen before the dismissal finishes.
        LinphoneService.setSettingsOpen( false );
        super.onDismiss( dialog );
        final FragmentActivity activity = getActivity();
        // After the dialog's own dismissal, the host activity is told as well, but only if it
        // implements OnDismissListener.
        if( activity instanceof DialogInterface.OnDismissListener )
        {
            ( ( DialogInterface.OnDismissListener ) activity ).onDismiss( dialog );
        }
    }
}
