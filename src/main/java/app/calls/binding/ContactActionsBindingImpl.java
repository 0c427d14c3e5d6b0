/*
 * Binds a ContactItem to the contact action row and turns clicks on it into actions on the
 * ContactDetailsFragment held in the z_2 contact's d field. setItem and setContact record a dirty
 * bit and request a rebind. executeBindings later snapshots those bits, maps the item's flags to
 * visibilities, texts and a badge colour, and attaches click listeners. onClick reads item and
 * contact at click time and, by source id and item type, opens email, a map, a web page, a contact
 * editor, a delete prompt, the dialer, a team chat or a conference. Bit 4 marks the first full
 * bind, bit 1 an item change and bit 2 a contact change.
 */
package app.calls.binding;

import databinder.DataBinder;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.z_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import app.chat.DismissListener;
import com.lanralin.snapmobileandroid.objects.ContactItem;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import app.conference.ConferenceHelper;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.snackbar.ActionClickListener;
import logging.Logger2;
import api.ApiClient;
import app.text.StringFormatter;
import actions.ActionHandler;
import app.participants.ParticipantComparator;
import org.linphone.LinphoneActivity;

/**
 * Implements ActionHandler and passes itself to each BindingClickListener; the first constructor
 * argument of each listener is the sourceId that onClick switches on.
 */
public final class ContactActionsBindingImpl extends ContactActionsBinding implements ActionHandler {

    /**
     * This view is kept here rather than in the superclass; it comes from bindings slot 9 and
     * takes the same visibility as the web button.
     */
    public final LinearLayout dialerButton;

    /**
     * Ids pair with views as follows: id 1 on photoView, id 2 on dialerButton, id 3 on avatarView,
     * id 4 on conferenceButton.
     */
    public final BindingClickListener mBoundListener3;
    public final BindingClickListener mBoundListener0;
    public final BindingClickListener mBoundListener2;
    public final BindingClickListener mBoundListener1;
    /**
     * Pending-work bits: 1 item changed, 2 contact changed, 4 initial bind. Starts at -1 (every
     * bit set) until the constructor replaces it with 4.
     */
    public long dirtyFlags = -1L;

    /**
     * The array from mapBindings, sized 15, is read strictly by position in the private
     * constructor; slot 0 is the content RelativeLayout.
     */
    public ContactActionsBindingImpl(View parentView) {
        this(parentView, mapBindings(parentView, 15, null));
    }

    /**
     * Slot order must match the superclass parameter order; a wrong index fails with
     * ClassCastException during construction.
     */
    private ContactActionsBindingImpl(View parentView, Object[] bindings) {
        super(parentView, (ImageView) bindings[7], (ImageView) bindings[5],
                (ImageView) bindings[10], (ImageView) bindings[12],
                (LinearLayout) bindings[11], (CircleImageView) bindings[4],
                (RelativeLayout) bindings[0], (CircleImageView) bindings[6],
                (TextView) bindings[8], (TextView) bindings[3],
                (ImageView) bindings[14], (LinearLayout) bindings[13],
                (ImageView) bindings[2], (CircleImageView) bindings[1]);
        // Each bound view's tag is cleared before setRootTag tags the root view.
        emailButton.setTag(null);
        mapButton.setTag(null);
        webButton.setTag(null);
        editButton.setTag(null);
        avatarView.setTag(null);
        contentLayout.setTag(null);
        photoView.setTag(null);
        nameView.setTag(null);
        numberView.setTag(null);
        iconView.setTag(null);
        badgeView.setTag(null);
        conferenceButton.setTag(null);
        typeIcon.setTag(null);
        avatarImage.setTag(null);
        dialerButton = (LinearLayout) bindings[9];
        dialerButton.setTag(null);
        setRootTag(parentView);

        mBoundListener1 = new BindingClickListener(2, 1, this);
        mBoundListener0 = new BindingClickListener(1, 1, this);
        mBoundListener3 = new BindingClickListener(4, 1, this);
        mBoundListener2 = new BindingClickListener(3, 1, this);
        // Setting only bit 4 under the lock makes the first executeBindings both bind the
        // item-driven views (mask 5) and attach the once-only listeners (mask 4).
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Copies item and contact into locals at click time, so a click before both are set does
     * nothing. Every branch needs both non-null, and each casts the contact's d field to
     * ContactDetailsFragment, which throws ClassCastException for any other type.
     */
    @Override
    public final void onClick(int sourceId) {
        // Stays null unless the saved SMS number list exists and is non-empty; a null value means
        // no SMS number is added to the chat participants.
        PhoneNumber smsNumber = null;
        if (sourceId == 1) {
            ContactItem contactItem = item;
            z_2 listener = contact;
            if (contactItem != null) {
                // For the photo click, the item type picks the action: 1 email, 2 map, 3 web, 4
                // edit, and any other value prompts deletion. The email, map and web branches hide
                // the fragment's fab before starting an activity.
                int type = contactItem.type;
                if (type == 1) {
                    if (listener != null) {
                        String email = contactItem.number;
                        ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                        // SENDTO with a mailto URI built from the item's number field, which
                        // carries the address for this type.
                        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", email, null));
                        ((ContactDetailsFragment) listener.d).startActivity(emailIntent);
                    }
                } else if (type == 2) {
                    if (listener != null) {
                        String address = contactItem.number;
                        ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                        Intent mapIntent = new Intent("android.intent.action.VIEW");
                        // The address is URI-encoded into a geo query, e.g. 1 Main St becomes
                        // geo:0,0?q=1%20Main%20St. The intent is pinned to the maps app package,
                        // so no other app receives it.
                        mapIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                        mapIntent.setPackage("com.google.android.apps.maps");
                        ((ContactDetailsFragment) listener.d).startActivity(mapIntent);
                    }
                } else if (type == 3) {
                    if (listener != null) {
                        String url = contactItem.number;
                        ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            } else {
                                url = "http://www." + url;
                            }

                        }
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        ((ContactDetailsFragment) listener.d).startActivity(webIntent);
                    }
                } else if (type == 4) {
                    if (listener != null) {
                        // Phone-book contacts are edited in the system contacts app. Any other
                        // contact type goes to the in-app add_contact destination, with the
                        // contact serialized into the bundle.
                        if (((ContactDetailsFragment) listener.d).contact instanceof PhoneContact) {
                            String phoneNumber = ((ContactDetailsFragment) listener.d).contact.getNumber();
                            String displayName = ((ContactDetailsFragment) listener.d).contact.getDisplayName(((ContactDetailsFragment) listener.d).getContext());
                            // Looks up the native contact id by number and display name. Only a
                            // result above -1 opens the editor; anything else shows the
                            // not-in-address-book toast.
                            long contactId = ContactLookup.findContactId(((ContactDetailsFragment) listener.d).getContext(), phoneNumber, displayName);
                            Logger2.debug("ContactDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + contactId);
                            if (contactId > -1L) {
                                ((ContactDetailsFragment) listener.d).phoneContactId = contactId;
                                Intent editIntent = new Intent("android.intent.action.EDIT");
                                editIntent.setData(ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI, contactId));
                                // This extra asks the system editor to finish after saving.
                                // phoneContactId is stored on the fragment before the launch, and
                                // isContactChanged is set after it.
                                editIntent.putExtra("finishActivityOnSaveCompleted", true);
                                ((LinphoneActivity) ((ContactDetailsFragment) listener.d).requireActivity()).startActivity(editIntent);
                                ((ContactDetailsFragment) listener.d).isContactChanged = true;
                            } else {
                                Toast.makeText(((ContactDetailsFragment) listener.d).getContext(), R.string.error_contact_not_in_address_book, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                            Logger2.debug("ContactDetailsFragment", "Editing Contact");
                            Bundle editBundle = new Bundle();
                            editBundle.putBoolean("is_phone_contact", ((ContactDetailsFragment) listener.d).isPhoneContact);
                            // The Serializable cast throws ClassCastException if the contact's
                            // class does not implement it.
                            editBundle.putSerializable("contact", (Serializable) ((ContactDetailsFragment) listener.d).contact);
                            ((ContactDetailsFragment) listener.d).setTransitions();
                            ((LinphoneActivity) ((ContactDetailsFragment) listener.d).requireActivity()).Q().navigate(R.id.add_contact, editBundle);
                        }
                    }
                } else {
                    if (listener != null) {
                        ((ContactDetailsFragment) listener.d).getParentFragment();
                        Logger2.warn("ContactDetailsFragment", "Prompting to Delete Contact");
                        // The delete confirmation reuses the alert_dialog layout with its title,
                        // message and button text replaced. Okay hands the contact, the value 5
                        // and the dialog to ActionClickListener; cancel dismisses through
                        // DismissListener.
                        final Dialog dialog = new Dialog(((ContactDetailsFragment) listener.d).getContext());
                        dialog.setContentView(R.layout.alert_dialog);
                        // A transparent ColorDrawable replaces the dialog window's default
                        // background.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView titleView = dialog.findViewById(R.id.error_title);
                        titleView.setText(R.string.delete_number_title);
                        TextView messageView = dialog.findViewById(R.id.error_message);
                        messageView.setText(R.string.delete_number_message);
                        TextView okayView = dialog.findViewById(R.id.okay_button);
                        okayView.setText(R.string.delete);
                        ((TextView) dialog.findViewById(R.id.okay_button)).setOnClickListener(new ActionClickListener(listener, 5, dialog));
                        ((TextView) dialog.findViewById(R.id.cancel_button)).setOnClickListener(new DismissListener(dialog, 1));
                        dialog.show();
                    }

                }
            }
        } else if (sourceId == 2) {
            // Dialer button. The fab is looked up again from the activity before it is hidden,
            // then the item's number is passed to the activity's j0.
            ContactItem contactItem = item;
            z_2 listener = contact;
            if (contactItem != null) {
                if (listener != null) {
                    String number = contactItem.number;
                    Logger2.debug("ContactDetailsFragment", "showDialer: ");
                    ((ContactDetailsFragment) listener.d).fab = (FloatingActionButton) ((ContactDetailsFragment) listener.d).getActivity().findViewById(R.id.fab);
                    ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                    Logger2.debug("ContactDetailsFragment", "Number dialed: " + number);
                    ((LinphoneActivity) ((ContactDetailsFragment) listener.d).getActivity()).j0(number);
                }
            }
        } else if (sourceId == 3) {
            // Team chat: builds a participant list, sorts and joins it, strips commas and hashes
            // the result into the bundle's id. The same participant set therefore gives the same
            // string before hashing.
            ContactItem contactItem = item;
            z_2 listener = contact;
            if (contactItem != null) {
                if (listener != null) {
                    String number = contactItem.number;
                    ((ContactDetailsFragment) listener.d).fab.setVisibility(View.GONE);
                    ArrayList participants = new ArrayList();
                    participants.add(((ContactDetailsFragment) listener.d).contact);

                    Bundle chatBundle = new Bundle();
                    chatBundle.putString("number", number);
                    chatBundle.putStringArrayList("participants", null);

                    String displayPhoneNumber = DisplayNameFormatter.format(number);
                    ArrayList ary_participants = new ArrayList();
                    // username is the part before the first @. It is used only to decide whether
                    // the value looks like a phone number, meaning at least 10 characters.
                    String username = displayPhoneNumber;
                    if (displayPhoneNumber != null && displayPhoneNumber.contains("@")) {
                        username = displayPhoneNumber.substring(0, displayPhoneNumber.indexOf("@"));
                    }
                    // For example, 0123456789 (10 characters) takes this branch. By contrast,
                    // alice@host has a 5-character username and goes to the domain branch, where
                    // it becomes alice@host@ followed by the domain.
                    if (displayPhoneNumber != null && !displayPhoneNumber.equals("") && username.length() >= 10) {
                        // Phone number: team SMS with the saved SMS number
                        ArrayList allNumbers = PhoneNumber.numbers;
                        if (allNumbers != null && !allNumbers.isEmpty())
                            smsNumber = (PhoneNumber) allNumbers.get(SharedPreferencesUtility.getIntSafe(((ContactDetailsFragment) listener.d).preferences, "Saved SMS Number"));
                        // Exactly 10 characters gets a leading 1, e.g. 0123456789 becomes
                        // 10123456789; longer values are added unchanged.
                        if (displayPhoneNumber.length() == 10) {
                            ary_participants.add("1" + displayPhoneNumber);
                        } else {
                            ary_participants.add(displayPhoneNumber);
                        }

                        if (smsNumber != null) {
                            ary_participants.add(smsNumber.number);
                        }
                        ary_participants.add(UserSession.getUser() + "@" + UserSession.getDomain());
                        ary_participants.add(UserSession.getDomain());
                    } else {
                        // Not a phone number: team chat in the domain
                        ary_participants.add(UserSession.getDomain());
                        ary_participants.add(UserSession.getUser() + "@" + UserSession.getDomain());
                        ary_participants.add(displayPhoneNumber + "@" + UserSession.getDomain());
                    }

                    // Sorting before joining makes the combined string independent of the order in
                    // which the branches above added entries.
                    Collections.sort(ary_participants, new ParticipantComparator(11, ((ContactDetailsFragment) listener.d)));
                    String participants_combined = "";

                    // Appends each entry through StringFormatter onto the running string, starting
                    // from the empty string.
                    for (int i = 0; i < ary_participants.size(); i++) {
                        participants_combined = StringFormatter.builderOf(participants_combined).append((String) ary_participants.get(i)).toString();
                    }

                    String participants_hashed = participants_combined.replaceAll(",", "");

                    Logger2.debug("Session id before hash", participants_hashed);
                    // The hashed string, not the readable list, becomes the chat id in the bundle.
                    participants_hashed = ApiClient.hash(participants_hashed);
                    chatBundle.putString("id", participants_hashed);
                    ((ContactDetailsFragment) listener.d).setTransitions();
                    ((LinphoneActivity) ((ContactDetailsFragment) listener.d).requireActivity()).composeNumber = number;
                    ((LinphoneActivity) ((ContactDetailsFragment) listener.d).requireActivity()).Q().navigate(R.id.team_chat_fragment, chatBundle);
                }
            }
        } else if (sourceId == 4) {
            // Conference button: a one-element list holding the item's number is passed to the
            // fragment's sipManager, with the fragment itself as the third argument.
            ContactItem contactItem = item;
            z_2 listener = contact;
            if (contactItem != null) {
                if (listener != null) {
                    String number = contactItem.number;
                    ArrayList conferenceParticipants = new ArrayList();
                    conferenceParticipants.add(number);
                    ConferenceHelper conferenceHelper = ((ContactDetailsFragment) listener.d).sipManager;
                    Context applicationContext = ((ContactDetailsFragment) listener.d).requireContext();
                    conferenceHelper.createConference(applicationContext, conferenceParticipants, (ContactDetailsFragment) listener.d);
                }
            }
        }
    }

    /**
     * Snapshots and clears dirtyFlags under the lock, so a setter that runs during binding sets
     * fresh bits for the next pass instead of being lost. Item-driven views update only when bit 1
     * or 4 is set. A contact-only change (bit 2) just clears the flags, because onClick reads
     * contact at click time.
     */
    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        ContactItem contactItem = item;
        long itemDirty = dirty & 5L;

        String number = null;
        String label;
        boolean clickable;
        int contentVisibility;
        int emailVisibility;
        boolean defaultColor;
        int webVisibility;
        int nameVisibility;
        int iconRes;
        int editVisibility;
        int avatarImageVisibility;
        int mapVisibility;
        int photoVisibility;
        int colorType;
        int typeIconVisibility;
        // With a null item, every flag binds false, colorType 0, and both texts null.
        if (itemDirty != 0L) {
            boolean showEdit;
            boolean showMap;
            boolean showName;
            boolean showAvatarImage;
            boolean showContent;
            boolean showEmail;
            boolean showPhoto;
            boolean showTypeIcon;
            boolean showWeb;
            if (contactItem != null) {
                number = contactItem.number;
                iconRes = contactItem.iconRes;
                showContent = contactItem.showContent;
                clickable = contactItem.clickable;
                label = contactItem.label;
                showEmail = contactItem.showEmail;
                colorType = contactItem.colorType;
                showAvatarImage = contactItem.showAvatarImage;
                showWeb = contactItem.showWeb;
                showTypeIcon = contactItem.showTypeIcon;
                showPhoto = contactItem.showPhoto;
                showEdit = contactItem.showEdit;
                showMap = contactItem.showMap;
                showName = contactItem.showName;
            } else {
                number = null;
                label = null;
                showAvatarImage = false;
                showName = false;
                showWeb = false;
                showTypeIcon = false;
                showPhoto = false;
                showEmail = false;
                colorType = 0;
                showContent = false;
                clickable = false;
                iconRes = 0;
                showEdit = false;
                showMap = false;
            }
            if (itemDirty != 0L) {
                // Each flag ORs one of a pair of bits into the local copy of dirty. The 0x8000
                // bit, set further down for a non-zero colorType, is what the colour steps test
                // next.
                dirty |= showContent ? 256L : 128L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showEmail ? 262144L : 131072L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showAvatarImage ? 4096L : 2048L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showWeb ? 67108864L : 33554432L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showTypeIcon ? 64L : 32L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showPhoto ? 16777216L : 8388608L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showEdit ? 16L : 8L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showMap ? 16384L : 8192L;
            }
            if ((dirty & 5L) != 0L) {
                dirty |= showName ? 1024L : 512L;
            }
            // Hidden states differ by view. Content, email, avatar image, map, name and type icon
            // use 4 (View.INVISIBLE) and keep their space. Web, photo and edit use View.GONE and
            // collapse.
            contentVisibility = showContent ? View.VISIBLE : 4;
            emailVisibility = showEmail ? View.VISIBLE : 4;
            defaultColor = colorType == 0;
            avatarImageVisibility = showAvatarImage ? View.VISIBLE : 4;
            webVisibility = showWeb ? View.VISIBLE : View.GONE;
            typeIconVisibility = showTypeIcon ? 0 : 4;
            photoVisibility = showPhoto ? 0 : View.GONE;
            editVisibility = showEdit ? 0 : View.GONE;
            mapVisibility = showMap ? View.VISIBLE : 4;
            nameVisibility = showName ? 0 : 4;
            if ((dirty & 5L) != 0L) {
                dirty |= defaultColor ? 0x10000L : 0x8000L;
            }
        } else {
            // No item work this pass. These values are placeholders that the bindDirty check below
            // keeps away from the views.
            label = null;
            mapVisibility = 0;
            nameVisibility = 0;
            webVisibility = 0;
            typeIconVisibility = 0;
            contentVisibility = 0;
            photoVisibility = 0;
            emailVisibility = 0;
            editVisibility = 0;
            defaultColor = false;
            clickable = false;
            colorType = 0;
            avatarImageVisibility = 0;
            iconRes = 0;
        }

        // Color type 1 and 2 are only resolved when the type is not 0
        long typeDirty = dirty & 0x8000L;
        boolean firstColor;
        if (typeDirty != 0L) {
            if (contactItem != null) {
                colorType = contactItem.colorType;
            }
            firstColor = colorType == 1;
            if (typeDirty != 0L) {
                dirty |= firstColor ? 0x400000L : 0x200000L;
            }
        } else {
            firstColor = false;
        }
        long otherDirty = dirty & 0x200000L;
        int otherColor;
        if (otherDirty != 0L) {
            boolean secondColor = colorType == 2;
            if (otherDirty != 0L) {
                dirty |= secondColor ? 1048576L : 524288L;
            }
            otherColor = secondColor ? getColorFromResource(nameView, 2131100510) : 4;
        } else {
            otherColor = 0;
        }
        // This runs after the type 2 step, so for type 1 it replaces the 0 left above. When 0x8000
        // is clear, otherColor is reset to 0 and defaultColor supplies the colour instead.
        if ((dirty & 0x8000L) != 0L) {
            if (firstColor) {
                otherColor = getColorFromResource(nameView, 2131100508);
            }
        } else {
            otherColor = 0;
        }
        long bindDirty = dirty & 5L;
        // colorType 0 reads resource 2131100509; other types use otherColor. With no item work the
        // value stays 0 and is never applied.
        int badgeColor = bindDirty != 0L ? defaultColor ? getColorFromResource(nameView, 2131100509) : otherColor : 0;

        // Applies every item-driven value in one block. photoView's listener is reattached on each
        // item bind, and its clickable state follows the item's clickable flag.
        if (bindDirty != 0L) {
            emailButton.setVisibility(emailVisibility);
            mapButton.setVisibility(mapVisibility);
            webButton.setVisibility(webVisibility);
            editButton.setVisibility(editVisibility);
            avatarView.setVisibility(editVisibility);
            contentLayout.setVisibility(contentVisibility);
            photoView.setVisibility(photoVisibility);
            photoView.setOnClickListener(this.mBoundListener0);
            photoView.setClickable(clickable);
            nameView.setImageDrawable(new ColorDrawable(badgeColor));
            nameView.setVisibility(nameVisibility);
            // Label and number go through DataBinder.setText rather than setting the TextViews
            // directly.
            DataBinder.setText(numberView, label);
            DataBinder.setText(iconView, number);
            badgeView.setVisibility(webVisibility);
            typeIcon.setVisibility(typeIconVisibility);
            typeIcon.setImageResource(iconRes);
            avatarImage.setVisibility(avatarImageVisibility);
            dialerButton.setVisibility(webVisibility);
        }

        // Only the constructor sets bit 4, so these three listeners are attached on the first bind
        // alone and persist across later item changes.
        if ((dirty & 4L) != 0L) {
            avatarView.setOnClickListener(this.mBoundListener2);
            conferenceButton.setOnClickListener(this.mBoundListener3);
            dialerButton.setOnClickListener(this.mBoundListener1);
        }

    }

    /**
     * Reports pending work while any bit remains. That includes bit 2 from a contact change, even
     * though that bit alone updates no view.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * Stores the reference before setting bit 2 and notifying, so the rebind and later clicks see
     * the new contact. The field write itself happens outside the lock.
     */
    @Override
    public final void setContact(z_2 contact) {
        this.contact = contact;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyChange();
        super.requestRebind();
    }

    /**
     * Bit 1 makes the next executeBindings refresh every item-driven view. A null item binds the
     * all-false, empty state.
     */
    @Override
    public final void setItem(ContactItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }

}
