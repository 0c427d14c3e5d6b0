/*
 * Binds one ContactItem to a contact-sheet row and turns taps on it into actions. setItem and
 * setContact store the value, set a dirty bit and request a rebind; executeBindings then turns the
 * item's show flags, status, text and icon into view state. Three BindingClickListener objects
 * carry codes 1, 2 and 3 into onClick. onClick reads item and contact at tap time and, through the
 * ContactDetailsFragment cast from contact.d, starts an email, map, web, edit, delete, call or
 * chat flow.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.z_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

import actions.ActionHandler;
import logging.Logger2;
import app.text.StringFormatter;
import api.ApiClient;
import app.listeners.LinphoneManager;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.participants.ParticipantComparator;
import app.snackbar.ActionClickListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import app.chat.DismissListener;
import com.lanralin.snapmobileandroid.objects.ContactItem;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

public final class ContactSheetBinding extends ContactActionsBase
        implements
        ActionHandler {
    /**
     * Pending-work bits: 1 means the item changed, 2 the contact changed, 4 the first bind;
     * executeBindings copies and zeroes the mask under the lock.
     */
    public long mDirtyFlags;
    public final BindingClickListener mCallListener;
    public final BindingClickListener mRootListener;
    public final BindingClickListener mMailListener;

    public ContactSheetBinding(View view) {
        // mapBindings gets no id table here; the constructor then reads slots 0 through 10, with
        // slot 0 cast to the root RelativeLayout.
        this(view, DataBinder.mapBindings(view, 11, null));
    }

    private ContactSheetBinding(View view, Object[] bindings) {
        super(view, (ImageView) bindings[7], (ImageView) bindings[5], (ImageView) bindings[9], (ImageView) bindings[10],
                (CircleImageView) bindings[4], (RelativeLayout) bindings[0], (CircleImageView) bindings[6], (TextView) bindings[8],
                (TextView) bindings[3], (ImageView) bindings[2], (CircleImageView) bindings[1]);

        this.mDirtyFlags = -1L;
        this.emailButton.setTag(null);
        this.mapButton.setTag(null);
        this.webButton.setTag(null);
        this.editButton.setTag(null);
        this.avatarView.setTag(null);
        this.contentLayout.setTag(null);
        this.photoView.setTag(null);
        this.nameView.setTag(null);
        this.numberView.setTag(null);
        this.iconView.setTag(null);
        this.badgeView.setTag(null);
        setRootTag(view);

        // Code 2 matches onClick's call branch; executeBindings attaches this listener to
        // webButton.
        this.mCallListener = new BindingClickListener(2, 1, this);

        // Code 1 matches the item-action branch; it is re-attached to contentLayout on every item
        // bind.
        this.mRootListener = new BindingClickListener(1, 1, this);

        // Code 3 matches the chat branch; executeBindings attaches it to editButton.
        this.mMailListener = new BindingClickListener(3, 1, this);

        synchronized (this) {
            // Only bit 4 starts set, but the item mask is 5, so the first executeBindings also
            // runs the item section with a null item, hiding the optional views and attaching all
            // three listeners.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int action) {
        // Code 1 runs the final else block, code 2 the call block and code 3 the chat block; any
        // other code does nothing.
        if (action != 1) {
            if (action != 2) {
                if (action == 3) {
                    ContactItem item = this.item;
                    z_2 listener = this.contact;
                    // The chat tap is ignored unless both item and contact are present.
                    if (listener != null && item != null) {
                        String number = item.number;

                        FloatingActionButton fab = ((ContactDetailsFragment) listener.d).fab;

                        // The fragment's fab is hidden before leaving the sheet, but only when the
                        // fab exists.
                        if (fab != null) {
                            fab.setVisibility(View.GONE);
                        }

                        // With a LinphoneActivity host, a session id is built from the
                        // participants and passed to activity.p0. A null activity or any other
                        // host falls through to the intent launch further down.
                        if (((ContactDetailsFragment) listener.d).getActivity() != null &&
                                ((ContactDetailsFragment) listener.d).getActivity() instanceof LinphoneActivity) {

                            LinphoneActivity activity = (LinphoneActivity)
                                    ((ContactDetailsFragment) listener.d).getActivity();

                            ArrayList participants = new ArrayList();
                            // A null or empty number, or one whose part before the first '@' (or
                            // the whole string when there is no '@') is under 10 characters,
                            // selects the domain-scoped list. Example: "1234@host" yields "1234",
                            // length 4, so this branch runs.
                            if (number == null ||
                                    number.equals("") ||
                                    (
                                            (
                                                    number.contains("@") ?
                                                            number.substring(0, number.indexOf("@")) : number
                                            )
                                                    .length() < 10
                                    )) {

                                participants.add(UserSession.getDomain());
                                participants.add(UserSession.getUser() + "@" + UserSession.getDomain());
                                // For a null number, string concatenation produces "null" followed
                                // by '@' and the domain.
                                participants.add(number + "@" + UserSession.getDomain());
                            }
                            else {

                                // Longer numbers build the list as the number, the saved SMS
                                // number if any, the user address and the domain.
                                ArrayList savedNumbers = PhoneNumber.numbers;
                                PhoneNumber phonenumber = null;
                                if (savedNumbers != null && savedNumbers.size() > 0) {
                                    // Takes the saved entry at the index stored under "Saved SMS
                                    // Number"; this lookup happens only when the list is non-null
                                    // and non-empty.
                                    phonenumber = (PhoneNumber) savedNumbers.get(
                                            SharedPreferencesUtility.getIntSafe(((ContactDetailsFragment) listener.d).preferences, "Saved SMS Number"));
                                }

                                // A number of exactly 10 characters gets a leading 1, e.g.
                                // 5551234567 becomes 15551234567; this test counts the whole
                                // string, including any '@' part.
                                participants.add(number.length() == 10 ? "1".concat(number) : number);
                                if (phonenumber != null) {
                                    participants.add(phonenumber.number);
                                }
                                participants.add(UserSession.getUser() + "@" + UserSession.getDomain());
                                participants.add(UserSession.getDomain());
                            }

                            // The participants are sorted with ParticipantComparator before
                            // joining, so the joined string follows the comparator's ordering.
                            Collections.sort(participants, new ParticipantComparator(10, ((ContactDetailsFragment) listener.d)));
                            String joined = "";
                            for (int i = 0; i < participants.size(); i++) {
                                // Each pass rebuilds joined from its previous value plus the next
                                // participant.
                                joined = StringFormatter.builderOf(joined).append((String) participants.get(i)).toString();
                            }

                            // Every comma is removed before the id is logged and hashed with
                            // ApiClient.hash.
                            String sessionId = joined.replaceAll(",", "");
                            Logger2.log("Session id before hash", sessionId);

                            // The raw number goes along with the hashed id; returning here skips
                            // the intent launch below.
                            activity.p0(number, null, ApiClient.hash(sessionId), false);
                            return;
                        }

                        // This path sets CallActivity.r1 and then starts LinphoneActivity with the
                        // number under "display_chat_from_call".
                        CallActivity.r1 = true;

                        Intent intent = new Intent(((ContactDetailsFragment) listener.d).getContext(), LinphoneActivity.class);
                        intent.putExtra("display_chat_from_call", number);
                        ((ContactDetailsFragment) listener.d).startActivity(intent);
                    }

                    return;
                }
            }
            else {
                ContactItem item = this.item;
                z_2 listener = this.contact;

                // The call branch needs both item and contact; it does not hide the fab.
                if (listener == null || item == null) {
                    return;
                }

                String number = item.number;
                // The same number is passed as both of the first two arguments.
                LinphoneManager.getInstance().startCall(number, number, false);

                Object contactListener = listener.d;
                // onCallRequested runs only when contact.d is non-null.
                if (contactListener != null) {
                    ((ContactDetailsFragment) contactListener).onCallRequested();
                }

                return;

            }
        }
        else {
            ContactItem item = this.item;
            z_2 listener = this.contact;

            // The item-action branch returns on a null item; each type below also does nothing
            // when contact is null.
            if (item == null) {
                return;
            }

            // actionType picks the action: 1 email, 2 map search, 3 web page, 4 edit contact; any
            // other value, including 0, opens the delete prompt.
            int itemType = item.actionType;

            if (itemType == 1) {
                if (listener != null) {
                    String number = item.number;

                    FloatingActionButton fab = ((ContactDetailsFragment) listener.d).fab;
                    if (fab != null) {
                        fab.setVisibility(View.GONE);
                    }

                    // item.number serves as the recipient of a mailto: URI sent with SENDTO.
                    Intent intent = new Intent(
                            "android.intent.action.SENDTO",
                            Uri.fromParts("mailto", number, null));

                    ((ContactDetailsFragment) listener.d).startActivity(intent);
                }
                return;
            }
            else if (itemType == 2) {
                if (listener != null) {
                    String number = item.number;

                    FloatingActionButton fab = ((ContactDetailsFragment) listener.d).fab;
                    if (fab != null) {
                        fab.setVisibility(View.GONE);
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    // item.number is URI-encoded as the search text of a geo:0,0?q= query, and the
                    // intent is restricted to the Google Maps package.
                    intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(number)));
                    intent.setPackage("com.google.android.apps.maps");
                    ((ContactDetailsFragment) listener.d).startActivity(intent);
                }
                return;
            }
            else if (itemType == 3) {
                if (listener != null) {
                    String number = item.number;

                    FloatingActionButton fab = ((ContactDetailsFragment) listener.d).fab;
                    if (fab != null) {
                        fab.setVisibility(View.GONE);
                    }

                    if (!number.startsWith("http://") && !number.startsWith("https://")) {
                        if (!number.startsWith("http://") && !number.startsWith("https://")) {
                            number = "http://".concat(number);
                        } else {
                            number = "http://www.".concat(number);
                        }
                    }

                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(number));

                    ((ContactDetailsFragment) listener.d).startActivity(intent);
                }
                return;
            }
            else if (itemType == 4) {
                if (listener != null) {
                    FloatingActionButton fab = ((ContactDetailsFragment) listener.d).fab;
                    if (fab != null) {
                        fab.setVisibility(View.GONE);
                    }

                    Logger2.log("ContactDetailsFragment", "Editing Contact");

                    // CallActivity.r1 is set before LinphoneActivity is launched with the
                    // edit_contact_from_call action.
                    CallActivity.r1 = true;

                    Intent intent = new Intent(((ContactDetailsFragment) listener.d).getContext(), LinphoneActivity.class);

                    intent.setAction("edit_contact_from_call");
                    // The contact and its number come from the fragment's contact field, not from
                    // item.
                    intent.putExtra("contact", (Serializable) ((ContactDetailsFragment) listener.d).contact);
                    intent.putExtra("contact_number", ((ContactDetailsFragment) listener.d).contact.getNumber());
                    intent.putExtra("Is valid contact", true);

                    ((ContactDetailsFragment) listener.d).startActivity(intent);
                }
                return;
            }
            else {
                if (listener != null) {
                    // The delete button is wired to ActionClickListener with contact, code 5 and
                    // the dialog; cancel is wired to DismissListener.
                    Logger2.logEvent("ContactDetailsFragment", "Prompting to Delete Contact");

                    Dialog dialog = new Dialog(((ContactDetailsFragment) listener.d).getContext());
                    dialog.setContentView(R.layout.dialog_base);
                    // ColorDrawable(0) is a fully transparent colour, so the dialog window gets a
                    // transparent background.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText(R.string.dialog_delete_contact_title);

                    TextView message = (TextView) dialog.findViewById(R.id.message);
                    message.setText(R.string.dialog_delete_contact_msg);

                    TextView deleteLink = (TextView) dialog.findViewById(R.id.dialog_delete_button);
                    deleteLink.setText(R.string.dialog_base_delete);
                    deleteLink.setOnClickListener(new ActionClickListener(listener, 5, dialog));

                    TextView cancelLink = (TextView) dialog.findViewById(R.id.dialog_cancel_button);
                    cancelLink.setOnClickListener(new DismissListener(dialog, 0));
                    dialog.show();
                }
                return;
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reports true while any dirty bit is set, including the contact bit 2.
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void setContact(z_2 contact) {
        this.contact = contact;
        synchronized (this) {
            // Bit 2 lies outside both masks executeBindings tests, so a contact change repaints
            // nothing; onClick reads contact at tap time instead.
            this.mDirtyFlags |= 2L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void setItem(ContactItem obj) {
        this.item = obj;
        synchronized (this) {
            // Bit 1 falls inside mask 5, so the next executeBindings rewrites every item-driven
            // view.
            this.mDirtyFlags |= 1L;
        }
        notifyChange();
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            // The mask is copied and cleared under the lock; the local copy then gains decision
            // bits that are never stored back.
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ContactItem item = this.item;
        // Mask 5 covers an item change (1) and the first bind (4).
        long itemFlags = flags & 5L;

        String number = null;
        String name;
        boolean contentClickable;
        int avatarVis;
        int emailBtnVis;
        boolean statusIsZero;
        int webBtnVis;
        int photoViewVis;
        int badgeVis;
        int editBtnVis;
        int iconVis;
        int mapBtnVis;
        int contentLayoutVis;
        int itemStatus;
        int iconRes;

        if (itemFlags != 0L) {
            boolean itemShowEdit;
            boolean itemShowMap;
            boolean itemShowPhoto;
            boolean itemShowBadge;
            boolean itemShowAvatar;
            boolean itemShowEmail;
            boolean itemShowContent;
            boolean itemShowIcon;
            boolean itemShowWeb;
            // A null item leaves every show flag false and status at 0. The optional views are
            // then hidden and the photo gets colorWhite.
            if (item != null) {
                number = item.number;
                iconRes = item.iconRes;
                itemShowAvatar = item.showAvatar;
                contentClickable = item.clickable;
                name = item.name;
                itemShowEmail = item.showEmail;
                itemStatus = item.status;
                itemShowBadge = item.showBadge;
                itemShowWeb = item.showWeb;
                itemShowIcon = item.showIcon;
                itemShowContent = item.showContent;
                itemShowEdit = item.showEdit;
                itemShowMap = item.showMap;
                itemShowPhoto = item.showPhoto;
            } else {
                number = null;
                name = null;
                itemShowBadge = false;
                itemShowPhoto = false;
                itemShowWeb = false;
                itemShowIcon = false;
                itemShowContent = false;
                itemShowEmail = false;
                itemStatus = 0;
                itemShowAvatar = false;
                contentClickable = false;
                iconRes = 0;
                itemShowEdit = false;
                itemShowMap = false;
            }

            if (itemFlags != 0L) {
                // Bits derived from the show flags are not read again; only the status bits added
                // further down steer later branches.
                flags |= itemShowAvatar ? 64L : 32L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowEmail ? 1048576L : 524288L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowBadge ? 16384L : 8192L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowWeb ? 4096L : 2048L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowIcon ? 16L : 8L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowContent ? 67108864L : 33554432L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowEdit ? 256L : 128L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowMap ? 65536L : 32768L;
            }

            if ((flags & 5L) != 0L) {
                flags |= itemShowPhoto ? 1024L : 512L;
            }

            // Visibility values are View constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE. contentLayout
            // alone becomes GONE when hidden, so it also stops taking layout space.
            avatarVis = itemShowAvatar ? 0 : 4;
            emailBtnVis = itemShowEmail ? 0 : 4;
            statusIsZero = itemStatus == 0;
            badgeVis = itemShowBadge ? 0 : 4;
            webBtnVis = itemShowWeb ? 0 : 4;
            iconVis = itemShowIcon ? 0 : 4;
            contentLayoutVis = itemShowContent ? 0 : 8;
            editBtnVis = itemShowEdit ? 0 : 4;
            mapBtnVis = itemShowMap ? 0 : 4;
            photoViewVis = itemShowPhoto ? 0 : 4;

            if ((flags & 5L) != 0L) {
                flags |= statusIsZero ? 0x40000L : 0x20000L;
            }
        }
        else {
            // When only the contact bit is set, these defaults are never applied, because the view
            // writes below need mask 5.
            name = null;
            editBtnVis = 0;
            photoViewVis = 0;
            webBtnVis = 0;
            mapBtnVis = 0;
            avatarVis = 0;
            contentLayoutVis = 0;
            emailBtnVis = 0;
            iconRes = 0;
            statusIsZero = false;
            contentClickable = false;
            itemStatus = 0;
            badgeVis = 0;
            iconVis = 0;
        }

        // Photo colour by status: 0 gives colorWhite, 1 overlayWhiteDim12PerCent, 2
        // overlayWhite80PerCent, any other value the int 4. Example: status 2 sets 0x20000,
        // status2 is then true, so bgColor reads overlayWhite80PerCent.
        long statusFlags = flags & 0x20000L;
        boolean statusIsOne;
        if (statusFlags != 0L) {
            if (item != null) {
                itemStatus = item.status;
            }

            statusIsOne = itemStatus == 1;
            if (statusFlags != 0L)
            {
                flags |= statusIsOne ? 0x1000000L : 0x800000L;
            }
        } else {
            statusIsOne = false;
        }

        long statusTwoFlags = flags & 0x800000L;
        int bgColor;
        if (statusTwoFlags != 0L)
        {
            boolean status2 = itemStatus == 2;
            if (statusTwoFlags != 0L)
            {
                flags |= status2 ? 0x400000L : 0x200000L;
            }
            bgColor = status2
                    ? DataBinder.getColorFromResource(photoView, R.color.overlayWhite80PerCent)
                    : 4;
        } else {
            bgColor = 0;
        }

        // Status 1 overrides bgColor here. Status 0 resets it to 0, and the statusIsZero choice
        // below replaces that with colorWhite.
        if ((flags & 0x20000L) != 0L)
        {
            if (statusIsOne) {
                bgColor = DataBinder.getColorFromResource(photoView, R.color.overlayWhiteDim12PerCent);
            }
        } else {
            bgColor = 0;
        }

        long bindFlags = flags & 5L;
        int photoBgColor = bindFlags != 0L
                ? (statusIsZero ? DataBinder.getColorFromResource(photoView, R.color.colorWhite) : bgColor)
                : 0;

        // All item-driven writes happen together under mask 5, including re-attaching
        // mRootListener and setting contentLayout's clickability from item.clickable.
        if (bindFlags != 0L)
        {
            this.emailButton.setVisibility(emailBtnVis);
            this.mapButton.setVisibility(mapBtnVis);
            this.webButton.setVisibility(webBtnVis);
            this.editButton.setVisibility(editBtnVis);
            this.avatarView.setVisibility(avatarVis);
            this.contentLayout.setVisibility(contentLayoutVis);
            this.contentLayout.setOnClickListener(this.mRootListener);
            this.contentLayout.setClickable(contentClickable);
            this.photoView.setImageDrawable(new ColorDrawable(photoBgColor));
            this.photoView.setVisibility(photoViewVis);
            DataBinder.setText(this.nameView, name);
            DataBinder.setText(this.numberView, number);
            this.iconView.setImageResource(iconRes);
            this.iconView.setVisibility(iconVis);
            this.badgeView.setVisibility(badgeVis);
        }

        // Bit 4 is set only by the constructor, so the web and edit listeners are attached once,
        // on the first bind.
        if ((flags & 4L) != 0L)
        {
            this.webButton.setOnClickListener(this.mCallListener);
            this.editButton.setOnClickListener(this.mMailListener);
        }
    }
}
