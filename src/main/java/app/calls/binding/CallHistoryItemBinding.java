/*
 * Binds one CallRecord onto a call history row and reacts to taps on its action button. The
 * constructor maps the row's views, creates a click listener tied to this binding and requests a
 * first bind with bit 0x4. executeBindings draws the type icon, time, name, date and detail line
 * when bit 0x1 or 0x4 is set, and attaches the action listener only on 0x4. onClick reads the call
 * and fragment fields at tap time, so it uses whichever call was bound last.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;


import org.linphone.LinphoneActivity;

import app.calls.CallHistoryFragment;
import app.session.CallRecord;
import app.session.Contact;

import actions.ActionHandler;
import com.lanralin.snapmobileandroid.objects.CallHistoryItemListener;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import formatting.RelativeTimeFormatter;
import app.snackbar.ActionClickListener;
import logging.Logger2;

public final class CallHistoryItemBinding extends CallHistoryBinding implements ActionHandler {

    /**
     * Pending-change bits. The constructor sets 0x4, which lies in both masks of executeBindings,
     * so the first bind does everything.
     */
    public long dirtyFlags = -1L;
    public final CardView card;
    public final BindingClickListener clickListener;

    public CallHistoryItemBinding(View root) {
        this(root, DataBinder.mapBindings(root, 7, null));
    }

    private CallHistoryItemBinding(View root, Object[] map) {
        super(root, (ImageView) map[4], (TextView) map[2], (TextView) map[1], (ImageView) map[3], (TextView) map[6],
                (TextView) map[5]);
        this.iconView.setTag(null);
        this.timeView.setTag(null);
        this.nameView.setTag(null);
        this.actionButton.setTag(null);
        this.dateView.setTag(null);
        this.detailView.setTag(null);

        this.card = (CardView) map[0];
        this.card.setTag(null);
        // deleteButton is looked up by id rather than taken from the binding map, whose seven
        // slots hold the other views.
        this.deleteButton = root.findViewById(com.lanralin.snapmobileandroid.R.id.call_history_delete);

        setRootTag(root);
        // Created once and reused; it is attached to actionButton only on a bind that carries bit
        // 0x4.
        clickListener = new BindingClickListener(1, 1, this);
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int index) {
        CallRecord call = this.call;
        CallHistoryItemListener handler = this.fragment;
        if (handler != null) {
            // The listener must be a CallHistoryFragment and its activity of the type cast below,
            // or these casts throw ClassCastException.
            Fragment historyFragment = (CallHistoryFragment) handler;
            if (call != null) {
                String toCall = call.number;
                ((LinphoneActivity) historyFragment.requireActivity()).j0(toCall);
                Logger2.debug("CallHistoryFragment", "Number dialed: " + toCall);
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CallRecord call = this.call;
        long callFlag = 5L & dirtyFlags;
        int callType;
        String name;
        String formattedDate;
        Contact contact;
        String timestamp;
        // A null call still refreshes the row, using defaults: type 0, and a null name, date,
        // contact and timestamp.
        if (callFlag != 0L && call != null) {
            callType = call.callType;
            name = call.name;
            formattedDate = call.getFormattedDate();
            contact = call.contact;
            timestamp = call.timeStart;
        } else {
            name = null;
            callType = 0;
            formattedDate = null;
            contact = null;
            timestamp = null;
        }
        if (callFlag != 0L) {
            ImageView icon = this.iconView;
            int defaultType = CallRecord.DEFAULT_TYPE;
            if (icon.getContext() != null) {
                Context context = icon.getContext();
                // Types 0 to 3 each get their own icon and tint, and any other type leaves the
                // previous icon in place. Example: a null call gives type 0, so the type-0 icon is
                // shown.
                if (callType != 0) {
                    if (callType != 1) {
                        if (callType != 2) {
                            if (callType == 3) {
                                icon.setImageResource(2131231087);
                                Object lock = ContextCompat.class;
                                icon.setColorFilter(ContextCompat.getColor(context, 2131100523), PorterDuff.Mode.SRC_ATOP);
                            }
                        } else {
                            icon.setImageResource(2131231086);
                            Object lock = ContextCompat.class;
                            icon.setColorFilter(ContextCompat.getColor(context, 2131100523), PorterDuff.Mode.SRC_ATOP);
                        }
                    } else {
                        icon.setImageResource(2131231085);
                        Object lock = ContextCompat.class;
                        icon.setColorFilter(ContextCompat.getColor(context, 2131099808), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    icon.setImageResource(2131231088);
                    Object lock = ContextCompat.class;
                    icon.setColorFilter(ContextCompat.getColor(context, 2131099824), PorterDuff.Mode.SRC_ATOP);
                }
            }
            TextView time = this.timeView;
            if (time.getContext() != null) {
                // The start time is formatted with the view's context; without a context, the text
                // is fixed to "Just now".
                time.setText(RelativeTimeFormatter.format(time.getContext(), timestamp));
            } else {
                time.setText("Just now");
            }
            TextView nameText = this.nameView;
            // Without a contact, a real name is shown as is, while a null name or the literal text
            // "null" goes through DisplayNameFormatter. With a contact, the contact's display name
            // is used.
            if (contact == null) {
                if (name != null && !name.equals("null")) {
                    nameText.setText(name);
                } else {
                    nameText.setText(DisplayNameFormatter.format(name));
                }
            } else {
                nameText.setText(contact.getDisplayName(nameText.getContext()));
            }
            this.dateView.setText(formattedDate);
            TextView detail = this.detailView;
            if (call != null) {
                String redirectTarget = call.redirectTarget;
                // A redirected call with a known target shows an icon, a resource string and the
                // target; otherwise the line shows the number or a fallback string.
                if (call.isRedirected() && redirectTarget != null) {
                    Context context = detail.getContext();
                    ImageSpan span = new ImageSpan(context, 2131231123);
                    SpannableString text = new SpannableString("  " + context.getString(2131952945) + " " + redirectTarget);
                    // The image span replaces the first of the two leading spaces, leaving one
                    // space between the icon and the text.
                    text.setSpan(span, 0, 1, 0);
                    detail.setText(text);
                } else {
                    Contact callContact = call.contact;
                    // If the contact has a non-empty display name, that name is already in
                    // nameView, so this line shows the formatted number. The same happens when the
                    // view has no context, which keeps getString off a null context.
                    if (callContact != null && callContact.getDisplayName(detail.getContext()) != null
                            && !call.contact.getDisplayName(detail.getContext()).equals("")
                            || detail.getContext() == null) {
                        detail.setText(DisplayNameFormatter.format(call.number));
                    } else {
                        detail.setText(detail.getContext().getString(2131952912));
                    }
                }
            }
            View card = this.card;
            // A new listener carrying the current call replaces the card's previous one on each
            // refresh.
            card.setOnClickListener(new ActionClickListener(call, card, 10));
        }
        if ((dirtyFlags & 4L) != 0L) {
            actionButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }
}
