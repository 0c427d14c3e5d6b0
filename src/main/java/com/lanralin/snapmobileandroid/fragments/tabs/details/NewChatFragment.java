/*
 * Bottom-sheet picker for starting a chat: it builds a recipient list from call entries, local,
 * default phone and server contacts, lets the user tap contacts or type a number, and then opens a
 * one-to-one or group conversation in LinphoneActivity. Each pick flows from onContactSelected or
 * the typed text into selectedContacts and the normalized selectedNumbers, which
 * continueToConversation and createSessionId read. After each pick the list is rebuilt through
 * setupContactList. When group messaging cannot be used, the sheet skips straight to the
 * conversation. The saved SMS number index in shared preferences decides which of the user's
 * PhoneNumber.numbers takes part.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.util.ArrayList;

import adapters.ContactsAdapter;
import api.ApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.chat.CancelListener;
import chat.ChipCloseListener;
import androidx.core.content.ContextCompat;
import app.contacts.ContactUtils;
import androidx.lifecycle.ViewModelProvider;
import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;
import com.lanralin.snapmobileandroid.fragments.FocusChangeListener;
import logging.Logger2;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.snackbar.SnackbarView;
import app.text.StringFormatter;
import app.viewmodel.DualLiveDataViewModel;
import watchers.TextChangeWatcher;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

/**
 * Passed as the listener to every ContactsAdapter it creates, so taps on list rows arrive in
 * onContactSelected.
 */
public class NewChatFragment extends BottomSheetDialogFragment implements com.lanralin.snapmobileandroid.objects.ContactSelectListener, com.lanralin.snapmobileandroid.objects.ContactListCallback {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Server entries that have a non-empty number, computed in onCreate (or onResume if still
     * null) and reused by every list rebuild; empty when the user has no SMS numbers.
     */
    public ArrayList serverContacts;

    /**
     * Local entries with a non-empty number, filled and reused the same way as serverContacts.
     */
    public ArrayList localContacts;

    /**
     * Recipients chosen so far, in pick order; onContactSelected checks contains before adding,
     * and addRecipient replaces the list with a new copy.
     */
    public ArrayList selectedContacts = new ArrayList<>();

    /**
     * Normalized numbers of the recipients (see normalizePhoneNumber), kept free of duplicates by
     * contains checks; createSessionId and openConversation read their participants from here,
     * with index 0 being the first pick.
     */
    public final ArrayList selectedNumbers = new ArrayList<>();

    public View rootView;

    public SnackbarView snackbar;

    public SharedPreferences preferences;

    /**
     * Reflects only the most recent pick in onContactSelected: true for a short-code call entry,
     * false otherwise. It chooses the group's primary number and is passed negated to
     * openConversation.
     */
    public boolean serverContactSelected = false;

    public boolean dismissed = false;

    public ChipGroup chipGroup;

    public CardView searchCard;

    public EditText searchInput;

    public TextView headerText;

    public TextView smsNumberText;

    public TextView recipientCountText;

    public RelativeLayout selectorLayout;

    public RelativeLayout suggestionsLayout;

    public RelativeLayout smsNumberLayout;

    public RecyclerView contactsList;

    public ContactsAdapter adapter;

    public BottomSheetDialog sheetDialog;

    /**
     * Saved SMS number index read once in onCreate; isSelectedSmsUsable uses this copy, while the
     * other helpers reread the preference each time.
     */
    public int selectedSmsIndex = 0;

    // Adds a removable chip for a selected recipient.
    public static void addContactChip(NewChatFragment fragment, Drawable drawable, Contact contact) {
        // Does nothing once the fragment is detached, since the chip needs a context; the close
        // icon's ChipCloseListener receives the fragment, the chip and the contact.
        if (fragment.getContext() != null) {
            Chip chip = new Chip(fragment.getContext(), null);
            chip.setText(com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter.format(contact.getDisplayName(fragment.getContext())));
            chip.setChipBackgroundColorResource(2131099722);
            Context context = fragment.getContext();
            chip.setCloseIcon(ContextCompat.getDrawable(context, 2131231099));
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new ChipCloseListener(fragment, chip, contact, 9));
            chip.setChipIcon(drawable);
            fragment.chipGroup.addView(chip);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. The
        // behavior gets a fixed state, zero peek height, no hiding and no collapse skipping, while
        // cancelling stays allowed and is routed to CancelListener.
        BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(16);
        dialog.getBehavior().setState(3);
        dialog.getBehavior().setPeekHeight(0);
        dialog.setCancelable(true);
        dialog.getBehavior().setHideable(false);
        dialog.setOnCancelListener(new CancelListener(4, this));
        dialog.getBehavior().setSkipCollapsed(false);
        return dialog;
    }

    /**
     * Returns an empty list without looking at the entries when the user has no SMS numbers;
     * otherwise keeps each server entry whose number is non-empty.
     */
    public static ArrayList getServerContacts() {
        ArrayList<Contact> entries = new ArrayList();
        if (!hasSmsNumbers())
            return entries;
        for (int k = 0; k < ContactCallEntry.serverEntries.size(); k++) {
            Contact contact = (Contact) ContactCallEntry.serverEntries.get(k);
            if (contact.getNumber() != null && !contact.getNumber().equals(""))
                entries.add(contact);
        }
        return entries;
    }

    /**
     * Same filter as getServerContacts, applied to ContactCallEntry.localEntries.
     */
    public static ArrayList getLocalContacts() {
        ArrayList<Contact> entries = new ArrayList();
        if (!hasSmsNumbers())
            return entries;
        for (int k = 0; k < ContactCallEntry.localEntries.size(); k++) {
            Contact contact = (Contact) ContactCallEntry.localEntries.get(k);
            if (contact.getNumber() != null && !contact.getNumber().equals(""))
                entries.add(contact);
        }
        return entries;
    }

    /**
     * With a context, a non-empty photo URL and ContactUtils allowing images, the avatar is loaded
     * with a placeholder and circle crop, and its results go to ImageLoadListener or
     * DrawableLoadCallback mode 0; otherwise showContactDialog takes the contact. Nothing happens
     * while detached.
     */
    public final void promptForContact(Contact selected) {
        if (getContext() != null && selected.getPhotoUrl() != null && !selected.getPhotoUrl().equals("") && ContactUtils.canLoadImages(getContext())) {
            AvatarLoader loader = new AvatarLoader(getContext());
            loader.url = selected.getPhotoUrl();
            loader.placeholder = 2131231034;
            loader.circleCrop = true;
            loader.listener = new ImageLoadListener(this, 1, selected);
            loader.errorTarget = new DrawableLoadCallback(this, selected, 0);
            ContactUtils.loadAvatar(loader);
        } else if (getContext() != null)
            showContactDialog(selected);
    }

    /**
     * Tells whether the text occurs inside any of the user's own SMS numbers. It is a substring
     * test, so with an account number 15551234567 the inputs 5551234567 and just 555 both return
     * true.
     */
    public static boolean hasSmsNumber(String numberToCheck) {
        ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
        if (numbers == null || numbers.isEmpty())
            return false;
        for (PhoneNumber phoneNumber : numbers) {
            if (phoneNumber.number.contains(numberToCheck))
                return true;
        }
        return false;
    }

    /**
     * A short code here is a call entry whose number is non-empty and under 10 characters: 4021
     * qualifies, 5551234567 (10 characters) does not, and contacts that are not ContactCallEntry
     * never qualify.
     */
    public static boolean isShortCode(Contact contact) {
        return (contact instanceof ContactCallEntry && contact.getNumber() != null && !contact
                .getNumber().equals("") && contact.getNumber().length() < 10);
    }

    public static boolean hasSmsNumbers() {
        ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
        return (numbers != null && !numbers.isEmpty());
    }

    /**
     * Ends the selection. An empty selection with an empty search just dismisses. Typed text takes
     * priority over picked contacts: it is validated and either opens a one-to-one chat at once
     * (no prior picks) or joins the recipients. Otherwise one pick opens a one-to-one chat and
     * several open a group chat.
     */
    public final void continueToConversation() {
        if (this.selectedContacts.size() == 0 && this.searchInput.getText().toString().trim().equals("")) {
            dismiss();
        } else {
            String logic = "NewChatFragment";
            Logger2.debug(logic, "Is server contact" + this.serverContactSelected);
            if (!this.searchInput.getText().toString().trim().equals("")) {
                String newNumber = this.searchInput.getText().toString().trim();
                Logger2.debug("NewChatFragment", "continueToConversation: Number from filterText: " + newNumber);
                // Rejects input that isValidNumber refuses and any number contained in the user's
                // own SMS numbers; the snackbar text chosen below tells these two cases apart.
                if (isValidNumber(newNumber) && !hasSmsNumber(newNumber)) {
                    if (this.selectedContacts != null && this.selectedContacts.size() == 0) {
                        // First recipient typed directly: its normalized number must be in
                        // selectedNumbers before createSessionId(true) reads index 0, while
                        // openConversation receives the raw typed text.
                        this.selectedContacts = addRecipient(newNumber, false);
                        if (!this.selectedNumbers.contains(normalizePhoneNumber(newNumber)))
                            this.selectedNumbers.add(normalizePhoneNumber(newNumber));
                        dismiss();
                        ((LinphoneActivity)getActivity()).openConversation(newNumber, null,
                                createSessionId(true), !this.serverContactSelected);
                    } else {
                        // With recipients already chosen the number joins them; refreshContactList
                        // clears the search field first, so if it calls back into this method the
                        // typed-number branch is not entered again.
                        this.selectedContacts = addRecipient(newNumber, true);
                        if (!this.selectedNumbers.contains(normalizePhoneNumber(newNumber))) {
                            this.selectedNumbers.add(normalizePhoneNumber(newNumber));
                            refreshContactList();
                        } else {
                            refreshContactList();
                        }
                    }
                } else {
                    this.searchInput.setText("");
                    showSnackbar(getString(hasSmsNumber(newNumber) ? 2131951815 : 2131952217));
                }
            } else if (this.selectedContacts.size() == 1) {
                Logger2.debug("Continue to convo", ((Contact)this.selectedContacts.get(0)).getDisplayName(getContext()));
                dismiss();
                ((LinphoneActivity)getActivity()).openConversation((String)this.selectedNumbers.get(0), null,
                        createSessionId(true), !this.serverContactSelected);
            } else {
                // Several recipients: the contacts are sorted with ContactComparator mode 5, but
                // the numbers handed on come from selectedNumbers in pick order.
                this.selectedContacts.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(5, true));
                // serverContactSelected decides whether the first or the second number is passed
                // as the primary address; the full number list is passed either way.
                if (this.serverContactSelected) {
                    dismiss();
                    ((LinphoneActivity)getActivity()).openConversation((String)this.selectedNumbers.get(0),
                            this.selectedNumbers, createSessionId(false), !this.serverContactSelected);
                } else {
                    dismiss();
                    ((LinphoneActivity)getActivity()).openConversation((String)this.selectedNumbers.get(1),
                            this.selectedNumbers, createSessionId(false), !this.serverContactSelected);
                }
            }
        }
    }

    /**
     * Digits only, and then either the user has an SMS number or the input is shorter than 10
     * digits while the adapter currently shows at least one result. With no SMS numbers, 4021
     * passes only if the filtered list is non-empty, and 5551234567 always fails.
     */
    public final boolean isValidNumber(String numberToCheck) {
        return (numberToCheck.matches("[0-9]+") && (

                hasSmsNumbers() || (numberToCheck

                .length() < 10 && this.adapter.getResultCount() > 0)));
    }

    /**
     * Strips every non-digit and prefixes 1 to exactly 10 digits: (555) 123-4567 gives
     * 15551234567, 15551234567 stays as it is, and 4021 stays 4021. Null or empty input gives an
     * empty string.
     */
    public static String normalizePhoneNumber(String number) {
        if (number == null || number.equals("") || number.length() == 0)
            return "";
        number = number.replaceAll("\\D", "");
        if (number.length() == 10) {
            return "1".concat(number);
        }
        return number;
    }

    /**
     * Returns a new list, which the caller assigns to selectedContacts. A contact found by
     * ContactLookup and not yet selected is appended itself; otherwise a bare PhoneContact built
     * from the number is appended, unless a selected contact already has exactly that number. With
     * fetchDetails the last list entry goes to promptForContact, which is an existing recipient
     * when nothing was appended.
     */
    public final ArrayList addRecipient(String newNumber, boolean fetchDetails) {
        ArrayList contacts = new ArrayList(this.selectedContacts);
        if (newNumber == null || newNumber.length() == 0)
            return contacts;
        if (com.lanralin.snapmobileandroid.utilities.ContactLookup.findContact(newNumber) == null || this.selectedContacts.contains(com.lanralin.snapmobileandroid.utilities.ContactLookup.findContact(newNumber))) {
            PhoneContact phoneContact = new PhoneContact(newNumber, null, null, newNumber, null, null, null, null, null, null, null, null, "", null);
            boolean alreadySelected = false;
            for (Object selected : this.selectedContacts) {
                if (((Contact) selected).getNumber().equals(newNumber)) {
                    alreadySelected = true;
                    break;
                }
            }
            if (!alreadySelected)
                contacts.add(phoneContact);
        } else {
            contacts.add(com.lanralin.snapmobileandroid.utilities.ContactLookup.findContact(newNumber));
        }
        if (fetchDetails)
            promptForContact((Contact) contacts.get(contacts.size() - 1));
        return contacts;
    }

    /**
     * Needs at least one PhoneNumber; an out-of-range saved index falls back to the first, so
     * index 3 with two numbers gives numbers[0]. The result is passed through DisplayNameFormatter
     * for display.
     */
    public final String getSelectedSmsNumber() {
        PhoneNumber defaultNumber;
        int defaultIndex = SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number");
        if (defaultIndex < 0 || defaultIndex >= PhoneNumber.numbers.size()) {
            defaultNumber = (PhoneNumber)PhoneNumber.numbers.get(0);
        } else {
            defaultNumber = (PhoneNumber)PhoneNumber.numbers.get(defaultIndex);
        }
        return com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter.format(defaultNumber.number);
    }

    /**
     * Replaces the adapter on every rebuild; filtering with an empty string starts from the full
     * list, and the search field gets a TextChangeWatcher bound to this fragment. While detached
     * it does nothing, leaving adapter null for onResume to fill.
     */
    public final void setupContactList(ArrayList contactsListContent) {
        if (getActivity() != null) {
            this.adapter = new ContactsAdapter((ArrayList)contactsListContent, this, true, null);
            this.adapter.getFilter().filter("");
            this.searchInput.addTextChangedListener(new TextChangeWatcher(2, this));
            this.contactsList.setHasFixedSize(true);
            this.contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.contactsList.setAdapter(this.adapter);
        }
    }

    /**
     * False when the user has no SMS numbers; otherwise the verdict of isSmsNumberUsable for the
     * saved index.
     */
    public final boolean isSavedSmsNumberValid() {
        return hasSmsNumbers() ? isSmsNumberUsable(SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number")) : false;
    }

    /**
     * A missing or empty number list counts as usable and an index outside the list does not;
     * otherwise the number must be flagged restricted and UserSession must report MMS support for
     * its carrier.
     */
    public static boolean isSmsNumberUsable(int smsIndex) {
        ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
        if (numbers == null || numbers.isEmpty())
            return true;
        if (smsIndex < 0 || smsIndex >= numbers.size())
            return false;
        PhoneNumber smsNumber = numbers.get(smsIndex);
        return (smsNumber.restricted && UserSession.instance.isMmsCarrierSupported(smsNumber));
    }

    /**
     * Like isSmsNumberUsable but for selectedSmsIndex and without the carrier check: only the
     * restricted flag counts, and false is returned when there are no numbers or the index is past
     * the end.
     */
    public final boolean isSelectedSmsUsable() {
        ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
        if (numbers == null || numbers.isEmpty())
            return false;
        if (this.selectedSmsIndex >= numbers.size())
            return false;
        return numbers.get(this.selectedSmsIndex).restricted;
    }

    /**
     * Works on a copy, so the caller's list is untouched. Only the last entry whose number
     * contains the user's id is removed; if entries 2 and 5 both match, only entry 5 goes.
     */
    public static ArrayList excludeOwnContact(ArrayList contacts) {
        ArrayList<Contact> contactsWithoutOwnNumber = new ArrayList(contacts);
        int ownNumberIndex = -1;
        for (int k = 0; k < contactsWithoutOwnNumber.size(); k++) {
            if (((Contact)contactsWithoutOwnNumber.get(k)).getNumber()
                    .contains(UserSession.getUser()))
                ownNumberIndex = k;
        }
        if (ownNumberIndex != -1) {
            contactsWithoutOwnNumber.remove(ownNumberIndex);
        }
        return contactsWithoutOwnNumber;
    }

    /**
     * Runs AvatarLoader without a URL, with a fallback image and circle crop, sending results to
     * DrawableLoadCallback mode 1; this is the path promptForContact takes when no photo can be
     * loaded.
     */
    public final void showContactDialog(Contact contact) {
        if (getActivity() != null) {
            AvatarLoader loader = new AvatarLoader(getActivity());
            loader.errorImage = 2131231034;
            loader.circleCrop = true;
            loader.errorTarget = new DrawableLoadCallback(this, contact, 1);
            ContactUtils.loadAvatar(loader);
        }
    }

    /**
     * Builds the conversation id by collecting participant strings, sorting them with
     * StringComparator, joining them with no separator, removing commas and hashing through
     * ApiClient.hash. A first number that is null, empty or at least 10 characters is treated as a
     * phone number, a shorter one as a server extension. selectedNumbers[0] is read, so at least
     * one number must be selected.
     */
    public final String createSessionId(boolean oneToOne) {
        String sessionId;
        int i;
        if (oneToOne) {
            ArrayList<String> participants = new ArrayList();
            if (this.selectedNumbers.get(0) == null || ((String)this.selectedNumbers
                    .get(0)).equals("") || ((String)this.selectedNumbers.get(0))
                    .length() >= 10) {
                Logger2.debug("NewChatFragment", "1v1 convo, phone number");
                // Phone one-to-one: participants are the peer number (1 prefixed when it has
                // exactly 10 digits, so 5551234567 becomes 15551234567), the user's SMS number
                // when any exist, user@domain and the domain.
                String number = (String) this.selectedNumbers.get(0);
                PhoneNumber smsNumber = null;
                // An out-of-range saved index falls back to the first SMS number; with no SMS
                // numbers that participant is left out.
                int smsIndex = SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number");
                ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
                if (numbers != null && !numbers.isEmpty()) {
                    if (smsIndex >= 0 && smsIndex < numbers.size()) {
                        smsNumber = numbers.get(smsIndex);
                    } else {
                        smsNumber = numbers.get(0);
                    }
                }
                participants.add(number.length() == 10 ? "1".concat(number) : number);
                if (smsNumber != null) {
                    participants.add(smsNumber.number);
                }
                participants.add(UserSession.getUser() + "@" + UserSession
                        .getDomain());
                participants.add(UserSession.getDomain());
            } else {
                Logger2.debug("NewChatFragment", "1v1 convo, server contact");
                // Extension one-to-one: the domain, user@domain and the peer as extension@domain,
                // e.g. 4021@domain.
                participants.add(UserSession.getDomain());
                participants.add(UserSession.getUser() + "@" + UserSession
                        .getDomain());
                participants.add(this.selectedNumbers.get(0) + "@" + UserSession
                        .getDomain());
            }
            participants.sort(new StringComparator(1));
            String sessionId2 = "";
            for (i = 0; i < participants.size(); i++)
                sessionId2 = StringFormatter.builderOf(sessionId2).append(participants.get(i)).toString();
            // Commas are stripped after joining, so they never reach the hash.
            sessionId2 = sessionId2.replaceAll(",", "");
            Logger2.info("Session id created, 1v1 convo");
            return ApiClient.hash(sessionId2);
        }
        ArrayList<String> participants = new ArrayList();
        if (this.selectedNumbers.get(0) == null || ((String)this.selectedNumbers
                .get(0)).equals("") || ((String)this.selectedNumbers.get(0))
                .length() >= 10) {
            Logger2.debug("NewChatFragment", "group convo, phone contact");
            ArrayList<PhoneNumber> numbers = PhoneNumber.numbers;
            if (numbers != null && !numbers.isEmpty()) {
                // Group with phone numbers: the saved SMS number comes first, then each selected
                // number normalized and skipped if already listed, so a selected number equal to
                // the user's own is not added twice. Nothing is added when the user has no SMS
                // numbers.
                PhoneNumber smsNumber = numbers.get(SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number"));
                String number = smsNumber.number;
                participants.add(number);
                for (String number2 : (ArrayList<String>) this.selectedNumbers) {
                    String number3 = normalizePhoneNumber(number2);
                    if (!participants.contains(number3))
                        participants.add(number3);
                }
            }
        } else {
            Logger2.debug("NewChatFragment", "group convo, server contact");
            participants.add(UserSession.getDomain());
            participants.add(UserSession.getUser() + "@" + UserSession.getDomain());
            // Group with extensions: all numbers become one comma-separated participant, with a
            // comma after index i while i is at most selectedContacts.size() - 2. For 4021 and
            // 4022 with two contacts this gives 4021,4022, which turns into 40214022 once commas
            // are removed.
            String buddies = "";
            for (i = 0; i < this.selectedNumbers.size(); i++) {
                buddies = StringFormatter.builderOf(buddies).append(normalizePhoneNumber((String) this.selectedNumbers.get(i))).toString();
                if (i <= this.selectedContacts.size() - 2)
                    buddies = StringFormatter.concat(buddies, ",");
            }
            participants.add(buddies);
        }
        // Group ids sort with StringComparator mode 0, while one-to-one ids use mode 1.
        participants.sort(new StringComparator(0));
        sessionId = "";
        for (i = 0; i < participants.size(); i++)
            sessionId = StringFormatter.builderOf(sessionId).append(participants.get(i)).toString();
        sessionId = sessionId.replaceAll(",", "");
        Logger2.info("Session id created");
        return ApiClient.hash(sessionId);
    }

    /**
     * Skipped when the dialog or its window is gone; the snackbar attaches to the dialog's decor
     * view and is anchored to the SMS number row.
     */
    public final void showSnackbar(String snackbarText) {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            Logger2.log("NewChatFragment", "Showing snackbar with message: " + snackbarText);
            SnackbarView snackbar = SnackbarView.make(this.getDialog()
                    .getWindow().getDecorView(), snackbarText, 0);
            snackbar.setAnchorView(this.smsNumberLayout);
            snackbar.updateTimeout();
        }
    }

    /**
     * Showing keeps the loading snackbar in the snackbar field so a later hide can dismiss it;
     * hiding when none is stored does nothing.
     */
    public final void toggleProgressSnackbar(boolean show) {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            if (show) {
                SnackbarView snackbar = SnackbarView.make(this.getDialog()
                        .getWindow().getDecorView(), getString(2131952514), -2);
                snackbar.setAnchorView(this.smsNumberLayout);
                this.snackbar = snackbar;
                this.snackbar.updateTimeout();
            } else if (this.snackbar != null) {
                this.snackbar.dismiss();
                this.snackbar = null;
            }
        }
    }

    /**
     * Called after a typed number joins existing recipients. It clears the search, sets the
     * recipient header text and rebuilds the list from all sources minus the chosen recipients.
     * selectedContacts[0] is read, so at least one recipient must be chosen.
     */
    public final void refreshContactList() {
        this.searchInput.setText("");
        this.suggestionsLayout.setVisibility(View.VISIBLE);
        if (this.selectedContacts.size() > 0) {
            this.recipientCountText.setText(2131951683);
        } else {
            this.recipientCountText.setText(2131952753);
        }
        ArrayList<Contact> entries = new ArrayList<>();
        if (!UserSession.instance.contactsDisabled) {
            entries = excludeOwnContact(ContactCallEntry.callEntries);
            entries.addAll(this.localContacts);
        }
        if (hasSmsNumbers())
            entries.addAll(PhoneContact.defaultContacts);
        entries.addAll(this.serverContacts);
        entries.removeAll(this.selectedContacts);
        entries.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
        setupContactList(entries);
        Contact firstContact = (Contact) this.selectedContacts.get(0);
        // When group messaging cannot be used (feature off, isApiVersion41OrHigher false, or a
        // phone-number first recipient without a usable selected or saved SMS number) selection
        // stops and continueToConversation opens the chat at once.
        if (!UserSession.instance.groupMessagingEnabled
                || firstContact != null && firstContact.getNumber().length() >= 10 && !isSelectedSmsUsable()
                || !UserSession.isApiVersion41OrHigher()
                || !isSavedSmsNumberValid() && firstContact != null && firstContact.getNumber().length() >= 10) {
            continueToConversation();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NewChatFragment", "onCreate: Called");
        // Preferences must be ready before the saved SMS index is read here and before
        // onCreateView, whose helpers read it again.
        this.preferences = getActivity().getSharedPreferences(getString(2131952933), 0);
        this.selectedSmsIndex = SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number");
        // Server and local contact lists are computed once here and reused by every rebuild, while
        // call entries and default contacts are read fresh each time.
        this.serverContacts = getServerContacts();
        this.localContacts = getLocalContacts();
        // Shares the activity's DualLiveDataViewModel; its loading and error streams feed
        // ContactMapObserver in modes 0 and 1, tied to this fragment's lifecycle.
        DualLiveDataViewModel viewModel = (DualLiveDataViewModel) new ViewModelProvider(
                requireActivity()).get(DualLiveDataViewModel.class);
            viewModel.loading.observe(this, new ContactMapObserver(this, 0));
            viewModel.error.observe(this, new ContactMapObserver(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(2131558557, container, false);
        this.searchInput = this.rootView.findViewById(2131362995);
        this.headerText = this.rootView.findViewById(2131362996);
        this.smsNumberText = this.rootView.findViewById(2131363285);
        this.selectorLayout = this.rootView.findViewById(2131362998);
        this.recipientCountText = this.rootView.findViewById(2131363283);
        this.chipGroup = this.rootView.findViewById(2131362165);
        ImageView addIcon = this.rootView.findViewById(2131362180);
        ImageView closeIcon = this.rootView.findViewById(2131362277);
        this.searchCard = this.rootView.findViewById(2131362999);
        ImageView caretIcon = this.rootView.findViewById(2131362148);
        // Key presses in the search field go to SearchKeyListener; the close icon, add icon and
        // selector row each get NewChatClickListener with their own mode.
        this.searchInput.setOnKeyListener(new SearchKeyListener(this, 0));
        closeIcon.setOnClickListener(new NewChatClickListener(this, 0));
        addIcon.setOnClickListener(new NewChatClickListener(this, 1));
        this.selectorLayout.setOnClickListener(new NewChatClickListener(this, 2));
        this.contactsList = this.rootView.findViewById(2131361937);
        this.suggestionsLayout = this.rootView.findViewById(2131363277);
        this.smsNumberLayout = this.rootView.findViewById(2131362719);
        this.chipGroup = this.rootView.findViewById(2131362165);
        // No SMS numbers hides the row; one number shows it fixed with the caret hidden; several
        // make it clickable through NewChatClickListener mode 3.
        ArrayList<PhoneNumber> phoneNumbers = PhoneNumber.numbers;
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            this.smsNumberLayout.setVisibility(View.GONE);
        } else if (phoneNumbers.size() == 1) {
            this.smsNumberText.setText(getString(2131952757) + " " + getSelectedSmsNumber());
            this.smsNumberLayout.setClickable(false);
            caretIcon.setVisibility(View.INVISIBLE);
        } else {
            this.smsNumberText.setText(getString(2131952757) + " " + getSelectedSmsNumber());
            this.smsNumberLayout.setClickable(true);
            this.smsNumberLayout.setOnClickListener(new NewChatClickListener(this, 3));
            caretIcon.setVisibility(View.VISIBLE);
        }
        // Initial list: call entries without the user's own number plus local contacts unless
        // contacts are disabled, default phone contacts only when SMS numbers exist, then server
        // contacts, all sorted with ContactComparator mode 1.
        ArrayList<Contact> entries = new ArrayList<>();
        if (!UserSession.instance.contactsDisabled) {
            entries = new ArrayList(excludeOwnContact(ContactCallEntry.callEntries));
            entries.addAll(this.localContacts);
        }
        if (hasSmsNumbers())
            entries.addAll(PhoneContact.defaultContacts);
        entries.addAll(this.serverContacts);
        entries.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
        setupContactList(entries);
        this.rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this.focusChangeListener);
        // With SMS numbers present but the saved one unusable, the loading snackbar appears; with
        // no numbers isSmsNumberUsable returns true and nothing is shown.
        if (!isSmsNumberUsable(SharedPreferencesUtility.getIntSafe(this.preferences, "Saved SMS Number")))
            toggleProgressSnackbar(true);
        return this.rootView;
    }

    /**
     * Registered on the root view's tree observer in onCreateView and onResume and removed in
     * onPause, onDismiss and onDestroy.
     */
    public final FocusChangeListener focusChangeListener = new FocusChangeListener(12);

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((LinphoneActivity)getActivity()).refreshToolbar();
        Log.d("NewChatFragment", "onViewCreated: Called");
    }

    @Override
    public final void onDestroy() {
        try {
            // Removal is wrapped so that a failure, such as a null rootView when no view was
            // created, is only printed and teardown continues.
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the service-side open flag; onResume sets the activity's newChatOpen flag.
        LinphoneService.setNewChatOpen(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The hosting activity hears of the dismissal only when it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
    }

    @Override
    public final void onPause() {
        try {
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        ((LinphoneActivity)getActivity()).refreshToolbar();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // adapter is still null if setupContactList ran while detached, so the list and adapter
        // are built here instead.
        if (this.adapter == null) {
            if (this.localContacts == null)
                this.localContacts = getLocalContacts();
            if (this.serverContacts == null)
                this.serverContacts = getServerContacts();
            ArrayList<Contact> entries = new ArrayList();
            if (!UserSession.instance.contactsDisabled) {
                entries = new ArrayList(ContactCallEntry.callEntries);
                entries.addAll(this.localContacts);
            }
            if (hasSmsNumbers())
                entries.addAll(PhoneContact.defaultContacts);
            entries.addAll(this.serverContacts);
            entries.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
            this.adapter = new ContactsAdapter((ArrayList)entries, this, true, null);
            this.contactsList.setHasFixedSize(true);
            this.contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.contactsList.setAdapter(this.adapter);
        }
        try {
            // Removing before adding keeps the listener registered once, since onCreateView has
            // already added it.
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusChangeListener);
            this.rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this.focusChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug("NewChatFragment", "onResume");
        ((LinphoneActivity)getActivity()).newChatOpen = true;
        ((LinphoneActivity)getActivity()).invalidateOptionsMenu();
        // Resize mode is applied again on every resume, the same mode onCreateDialog sets.
        this.getDialog().getWindow().setSoftInputMode(16);
    }

    /**
     * Handles a tap from ContactsAdapter: records the contact and its normalized number without
     * duplicates, narrows the list by the kind of contact picked, and either keeps collecting or
     * finishes through continueToConversation; promptForContact then runs for the picked contact.
     */
    @Override
    public final void onContactSelected(Contact selected) {
        this.suggestionsLayout.setVisibility(View.VISIBLE);
        this.searchInput.setText("");
        Logger2.debug("Contact clicked", selected.getNumber());
        if (!this.selectedContacts.contains(selected))
            this.selectedContacts.add(selected);
        if (!this.selectedNumbers.contains(normalizePhoneNumber(selected.getNumber())))
            this.selectedNumbers.add(normalizePhoneNumber(selected.getNumber()));
        if (isShortCode(selected)) {
            ArrayList<Contact> entries;
            // Short-code pick: the remaining list is server contacts, or the user's call entries
            // without their own number when the contact came from them and contacts are enabled,
            // minus everything already chosen.
            if (UserSession.instance.contactsDisabled || !ContactCallEntry.callEntries.contains(selected)) {
                entries = new ArrayList(this.serverContacts);
            } else {
                entries = excludeOwnContact(ContactCallEntry.callEntries);
            }
            entries.remove(selected);
            entries.removeAll(this.selectedContacts);
            entries.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
            setupContactList(entries);
            this.serverContactSelected = true;
            // A short-code number is under 10 characters, so here only the group-messaging flag or
            // the API check can end selection early.
            if (!UserSession.instance.groupMessagingEnabled
                    || selected.getNumber().length() >= 10 && !isSelectedSmsUsable()
                    || !UserSession.isApiVersion41OrHigher()
                    || !isSavedSmsNumberValid() && selected.getNumber().length() >= 10) {
                continueToConversation();
            }
        } else {
            // Other picks: default phone contacts, server contacts and, unless disabled, local
            // contacts, minus the selection.
            ArrayList<Contact> entries = new ArrayList<>(PhoneContact.defaultContacts);
            entries.addAll(this.serverContacts);
            if (!UserSession.instance.contactsDisabled)
                entries.addAll(this.localContacts);
            entries.remove(selected);
            entries.removeAll(this.selectedContacts);
            entries.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
            setupContactList(entries);
            this.serverContactSelected = false;

            // Here an unusable selected SMS number, an invalid saved one, group messaging off or a
            // failed API check each end selection at once, whatever the number's length.
            if (!isSelectedSmsUsable() || !UserSession.instance.groupMessagingEnabled || !UserSession.isApiVersion41OrHigher() ||
                    !isSavedSmsNumberValid())
                continueToConversation();
        }
        promptForContact(selected);
    }
}
