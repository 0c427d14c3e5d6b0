/*
 * Shows a dialer as a Material bottom sheet: a number field fed by a dialpad, with erase and call
 * buttons and a filterable list of contacts drawn from favorites, contacts, call history and
 * device contacts. onCreateView binds every widget to one AddressText, builds the contacts adapter
 * once and prefills the number from the arguments. onResume reapplies the call-control state,
 * takes over LinphoneActivity.pendingDialNumber and refilters the list. Numbers leave through
 * dialNumber, which either opens the system dialer or starts a Linphone call. When a call is
 * already active, showTransferOptions offers transfer modes instead of a second call.
 */
package com.lanralin.snapmobileandroid.fragments;

import logging.Logger2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import sheets.SheetStateCallback;

import listeners.DialerClickAction;
import listeners.DialerContactListener;
import app.ui.DialogShowListener;
import callcenter.CallStateObserver;
import app.ui.WindowFocusListener;

import adapters.ContactsAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;


import app.dialogs.DialogItemClickListener;
import ui.LabeledIconAdapter;

import app.listeners.LinphoneManager;

import app.session.ContactCallEntry;
import app.session.Contact;
import app.session.LabeledIcon;
import app.session.PhoneContact;
import app.session.UserSession;

import app.viewmodel.DualLiveDataViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Core;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

import dialpad.DialpadView;

public class DialerBottomSheetFragment extends BottomSheetDialogFragment
{
    /**
     * Set to this sheet in onCreateView and onResume and reset to null in onPause; being static,
     * it tracks at most one sheet at a time.
     */
    public static DialerBottomSheetFragment instance;
    public View rootView;
    public ContactsAdapter contactsAdapter;
    public RecyclerView contactsList;

    public CallButton callButton;
    public ImageView secondaryCallButton;
    public AddressText addressText;
    public DialpadView dialpadView;
    public BottomSheetDialog transferDialog;
    /**
     * Numbers that dialNumber hands to the system dialer instead of Linphone, but only while a SIM
     * is ready.
     */
    public static final String[] emergencyNumbers = {"911", "988"};
    /**
     * Static copy of CallActivity.callActive, refreshed by dialContact and updateCallControls. It
     * chooses between offering a transfer and placing a new call, and whether the call icon is
     * redrawn.
     */
    public static boolean callInProgress = false;
    /**
     * The listeners for secondaryCallButton with no call and during a call, and for callButton
     * while CallActivity reports an active call. They are created in onCreateView just before
     * updateCallControls first attaches them.
     */
    public DialerClickAction noCallClickListener;
    public DialerClickAction activeCallClickListener;
    public DialerClickAction externalCallClickListener;
    public ImageButton dismissButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Attached before the dialog is returned, so the listener is in place for the first show.
        dialog.setOnShowListener(new DialogShowListener(this, 0));

        return dialog;
    }

    /**
     * Gives true only when TelephonyManager reports SIM_STATE_READY; a null context gives false,
     * which makes dialNumber keep even emergency numbers in Linphone.
     */
    public static boolean isSimReady(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gathers the contact's non-empty numbers in the order primary, secondary, mobile, fax. With
     * two or more it opens a picker dialog whose item clicks go to DialogItemClickListener. With
     * exactly one it either offers a transfer during a call or dials directly and closes the
     * sheet. With none it does nothing.
     */
    public void dialContact(Contact contact) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null)
            return;

        // Read fresh here so the single-number branch below decides between transfer and new call
        // on the current call state.
        callInProgress = CallActivity.callActive;
        // Create list items based on phone numbers
        List<LabeledIcon> items = new ArrayList<>();

        // Make primary phone number first if not empty
        if (!"".equals(contact.getPrimaryPhone())) {
            items.add(new LabeledIcon(contact.getPrimaryPhone(), ContextCompat.getDrawable(activity, R.drawable.favorite_detail_layout_phone)));
        }

        // Add other phone numbers
        if (!"".equals(contact.getSecondaryPhone())) {
            items.add(new LabeledIcon(contact.getSecondaryPhone(), ContextCompat.getDrawable(activity, R.drawable.favorite_detail_layout_phone)));
        }
        if (!"".equals(contact.getMobileNumber())) {
            items.add(new LabeledIcon(contact.getMobileNumber(), ContextCompat.getDrawable(activity, R.drawable.favorite_detail_layout_mobile)));
        }
        if (!"".equals(contact.getFax())) {
            items.add(new LabeledIcon(contact.getFax(), ContextCompat.getDrawable(activity, R.drawable.faxed__detail_layout)));
        }

        // Display list
        if (items.size() > 1) {
            // For example, a contact with a primary and a mobile number yields two items, so this
            // cancelable picker opens instead of dialing.
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle(R.string.call_dialog);
            dialog.setContentView(R.layout.dialog_center_label_icon);

            ListView list = dialog.findViewById(R.id.onscreen_simple_number_choice_list);
            AppCompatActivity callersBaseActivity = (AppCompatActivity) getActivity();
            list.setAdapter(new LabeledIconAdapter(callersBaseActivity, items));
            list.setOnItemClickListener(new DialogItemClickListener(this, 2, dialog));
            dialog.setCancelable(true);
            dialog.show();
        }
        else if (items.size() == 1) {
            // For example, a contact with only a mobile number lands here, and that number is used
            // at once.
            String number = items.get(0).label;
            if (callInProgress) {
                // During a call the number is put in the address field and the transfer chooser is
                // shown, rather than starting a second call.
                addressText.setNumber(number);
                showTransferOptions();
            } else {
                dialNumber(number);
                callInProgress = false;
                dismiss();
            }
        }
    }

    /** Closes the dialer sheet once a picked number has been dialled (as dialContact does). */
    public void closeDialer() {
        dismiss();
    }

    /**
     * Enables secondaryCallButton when Linphone has at least one call or the field holds an
     * unformatted number, and disables it otherwise. For example, no call and an empty field
     * disables it, while no call and "123" in the field enables it.
     */
    public void updateCallButton() {
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null && LinphoneManager.getInstance().core.getCallsNb() > 0) {
            // If in a call enable button
            secondaryCallButton.setEnabled(true);
            // If not in a call but there's something in the dial field then enabled
        } else if (!addressText.getUnformattedNumber().equals("")) {
            secondaryCallButton.setEnabled(true);
            // not in call, nothing in the dial field
        } else {
            secondaryCallButton.setEnabled(false);
        }
    }

    /**
     * Sends a number one of two ways. Numbers in UserSession.instance.unusedCodecList or in
     * emergencyNumbers open the system dial screen through an ACTION_DIAL tel: intent when a SIM
     * is ready. ACTION_DIAL only prefills that screen and does not place the call. Every other
     * number, for example "911" with no SIM, goes into addressText, filters the list and goes to
     * LinphoneManager.startCall. Its last argument is true when CallActivity is not instantiated.
     */
    public void dialNumber(String number) {
        Logger2.log("Number dialed is ", number, "DialerBottomSheetFragment");
        if ((UserSession.instance.unusedCodecList.contains(number) || Arrays.asList(emergencyNumbers).contains(number)) && isSimReady(getContext())) {
            Logger2.L("DialerBottomSheetFragment", "Routing user to native dialer");
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + number));
            if (getContext() != null) {
                getContext().startActivity(dialIntent);
            }
        } else {
            addressText.setNumber(number);
            filterContacts(addressText.getUnformattedNumber());
            Logger2.L("DialerBottomSheetFragment", "Number dialed: " + addressText.getUnformattedNumber());
            LinphoneManager.getInstance().startCall(addressText.getUnformattedNumber(), addressText.getUnformattedNumber(), !CallActivity.isInstanciated());
            // Cleared only after startCall has read the unformatted number twice from the field.
            addressText.reset();
        }
    }

    /**
     * Sets both call buttons from the Linphone call count and CallActivity.callActive. It returns
     * early, leaving the buttons untouched, when LinphoneActivity is not instantiated or the core
     * is null. With calls and callActive true, the button shows the disabled icon and uses
     * externalCallClickListener. With calls but callActive false, the button handles its own
     * clicks and the icon follows the preference. Whenever calls exist, secondaryCallButton
     * becomes an enabled list button. Without calls it gets the add-contact icon, and
     * updateCallButton may enable it again.
     */
    public void updateCallControls() {
        if (!LinphoneActivity.isInstanciated()) {
            return;
        }

        callInProgress = CallActivity.callActive;
        Core lc = LinphoneManager.getCoreOrNull();

        // Stop if the core isn't available
        if (lc == null)
            return;

        if (lc.getCallsNb() > 0) {
            if (callInProgress) {
                callButton.setImageResource(R.drawable.call_active_disabled);
                callButton.setExternalClickListener(externalCallClickListener);
            }
            else {
                updateCallIcon();
                CallButton callButton = this.callButton;
                // Makes the CallButton its own click listener again, so it places calls itself
                // rather than through the external listener.
                callButton.setOnClickListener(callButton);
            }

            secondaryCallButton.setEnabled(true);
            secondaryCallButton.setImageResource(R.drawable.list);
            secondaryCallButton.setOnClickListener(activeCallClickListener);
        } else {
            CallButton callButton = this.callButton;
            callButton.setOnClickListener(callButton);

            updateCallIcon();
            secondaryCallButton.setEnabled(false);
            secondaryCallButton.setImageResource(R.drawable.add_disabled_contact);
            secondaryCallButton.setOnClickListener(noCallClickListener);
            // Runs after the disable above, so a non-empty field turns the button back on.
            updateCallButton();
        }

        // Skipped while CallActivity reports an active call, so the disabled icon set above stays.
        if (!callInProgress) {
            updateCallIcon();
        }
    }

    /**
     * Inflates the transfer-mode sheet, binds its assisted and blind rows to DialerClickAction
     * codes 1 and 2, and keeps the shown dialog in transferDialog. If there is no activity,
     * nothing is shown.
     */
    public void showTransferOptions() {
        Logger2.L("DialerBottomSheetFragment", "selectAssistedOrBlindTransfer");

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        Logger2.L("DialerBottomSheetFragment", "Bypassed activity check");
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet_select_transfer_mode, null);

        LinearLayout assisted_transferLayout = popupView.findViewById(R.id.assisted_transfer_component);
        assisted_transferLayout.setOnClickListener(new DialerClickAction(this, 1));

        LinearLayout blind_transferLayout = popupView.findViewById(R.id.blind_transfer_component);
        blind_transferLayout.setOnClickListener(new DialerClickAction(this, 2));

        // Any exception while creating, showing or styling the dialog is logged and not rethrown.
        try {
            transferDialog = new BottomSheetDialog(activity);
            transferDialog.setContentView(popupView);
            transferDialog.show();
            // The window exists only once the dialog is shown, so the transparent background and
            // bottom gravity are applied after show().
            transferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            transferDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        catch (Exception e) {
            Logger2.L("DialerBottomSheetFragment", "selectAssistedOrBlindTransfer: " + e.getMessage());
        }
    }

    /**
     * Picks the call button image from the integer preference calltype.enable: 0, 1 and 2 each
     * pick a drawable, and any other value keeps the current image. When
     * LinphoneActivity.activeCall is null, the list drawable is applied afterwards and replaces
     * that choice. For example, a stored 0 with no active call ends with the list image. A null
     * context or a missing callButton changes nothing.
     */
    public void updateCallIcon() {
        Context context = getContext();
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int oldcalltype = SharedPreferencesUtility.getIntSafe(preferences, "calltype.enable");

        if (this.callButton != null) {
            switch (oldcalltype) {
                case 0:
                    this.callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.call_big_dark));
                    break;
                case 1:
                    this.callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.contacts_list_fragment_remove_from_favorites_icon));
                    break;
                case 2:
                    this.callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.list));
                    break;
            }

            if (LinphoneActivity.activeCall == null) {
                this.callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.list));
            }
        }
    }

    /**
     * Runs the adapter's filter on the text. It does nothing while no adapter exists, such as
     * after onDestroy has cleared it.
     */
    public void filterContacts(String text) {
        if (contactsAdapter == null)
            return;

        contactsAdapter.contactFilter.filter(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the activity, so its loading and error LiveData are shared
        // across that activity. The observers use this fragment as lifecycle owner, so they stop
        // when it is destroyed.
        DualLiveDataViewModel viewModel = (DualLiveDataViewModel) new ViewModelProvider(requireActivity()).get(DualLiveDataViewModel.class);
        viewModel.loading.observe(this, new CallStateObserver(this, 0));
        viewModel.error.observe(this, new CallStateObserver(this, 1));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialer_sheet_mixed, container, false);

        // The behavior is taken from the inner bottom_sheet layout. It starts expanded and reports
        // state changes to SheetStateCallback.
        BottomSheetBehavior<RelativeLayout> bottomSheetBehavior = BottomSheetBehavior.from((RelativeLayout) rootView.findViewById(R.id.bottom_sheet));

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new SheetStateCallback(3, this));

        // addressText has to be found first, because the erase button, call button, dialpad and
        // DialpadButton all receive it as their widget below.
        addressText = rootView.findViewById(R.id.dialer_sheet_mixed_address);
        addressText.setDialerBottomSheetFragment(this);

        ((EraseButton) rootView.findViewById(R.id.dialer_sheet_mixed_backspace)).setAddressWidget(addressText);

        callButton = rootView.findViewById(R.id.dialer_sheet_mixed_call);
        callButton.setAddressWidget(addressText);

        updateCallIcon();

        dialpadView = rootView.findViewById(R.id.dialer_sheet_mixed_dialpad);

        if (dialpadView != null) {
            dialpadView.setAddressWidget(addressText);
            // Called on the class itself, so every dialpad button shares this widget; onResume
            // sets it again.
            DialpadButton.setAddressWidget(addressText);
        }

        contactsList = rootView.findViewById(R.id.dialer_sheet_mixed_contacts_list);

        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsList.setHasFixedSize(true);

        // Built only when no adapter exists, and onDestroy clears it. With preferDeviceContacts
        // off, the lists are added as favorites, contacts, call history, then device contacts.
        // With it on, device contacts come first, then favorites. ContactComparator then sets the
        // final order.
        if (contactsAdapter == null) {
            // Collect the contacts shown under the dialer
            List<Contact> contacts = new ArrayList<>();
            if (!UserSession.instance.preferDeviceContacts) {
                contacts.addAll(ContactCallEntry.favorites);
                contacts.addAll(ContactCallEntry.contacts);
                contacts.addAll(ContactCallEntry.callHistory);
                ArrayList<Contact> phoneContacts = PhoneContact.contacts;
                // PhoneContact.contacts is null-checked in both branches; the ContactCallEntry
                // lists are added as they are.
                if (phoneContacts != null)
                    contacts.addAll(phoneContacts);
            }
            else {
                ArrayList<Contact> phoneContacts = PhoneContact.contacts;
                if (phoneContacts != null)
                    contacts.addAll(phoneContacts);
                contacts.addAll(ContactCallEntry.favorites);
            }
            contacts.sort(new ContactComparator(1, true));

            DialerContactListener listener = new DialerContactListener(this, 1);
            contactsAdapter = new ContactsAdapter(contacts, listener, null);
        }
        // An empty filter shows the whole list before the arguments below may narrow it.
        contactsAdapter.contactFilter.filter("");
        contactsList.setAdapter(contactsAdapter);

        secondaryCallButton = rootView.findViewById(R.id.dialer_sheet_mixed_calls_list);
        // Enabled unless Linphone is running with at least one call. updateCallControls below
        // overrides this whenever it gets past its early returns.
        if (!LinphoneActivity.isInstanciated() || LinphoneManager.getCoreOrNull() == null || LinphoneManager.getInstance().core.getCallsNb() <= 0) {
            // If not in a call enable button
            secondaryCallButton.setEnabled(true);
        } else {
            secondaryCallButton.setEnabled(false);
        }

        // These must exist before updateCallControls attaches them a few lines down.
        noCallClickListener = new DialerClickAction(this, 3);
        activeCallClickListener = new DialerClickAction(this, 4);
        externalCallClickListener = new DialerClickAction(this, 5);

        ImageButton contacts_list = rootView.findViewById(R.id.dialer_sheet_mixed_contacts_list_button);
        contacts_list.setOnClickListener(new DialerClickAction(this, 6));

        updateCallControls();

        // Prefill the address from the arguments
        if (getArguments() != null) {
            // The SipUri argument fills the field and filters the list; DisplayName is optional
            // and only shown when present.
            String sipUri = getArguments().getString("SipUri");
            String displayName = getArguments().getString("DisplayName");
            addressText.setNumber(sipUri);
            filterContacts(addressText.getUnformattedNumber());
            if (displayName != null) {
                addressText.setDisplayedName(displayName);
            }
        }

        dismissButton = rootView.findViewById(R.id.dialerBottomSheetDismissButton);
        dismissButton.setOnClickListener(new DialerClickAction(this, 0));

        Core core = LinphoneManager.getCoreOrNull();

        // The dismiss button is hidden only when an active call object exists and the core reports
        // at least one call; in every other case it is visible.
        if(core != null && LinphoneActivity.activeCall != null){
            if(core.getCallsNb() == 0){
                dismissButton.setVisibility(View.VISIBLE);
            }
            else{
                dismissButton.setVisibility(View.GONE);
            }
        }
        else{
            dismissButton.setVisibility(View.VISIBLE);
        }

        // Published and subscribed to focus only after every view is bound.
        instance = this;
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dropping the adapter makes the next view or resume rebuild the list from the current
        // contact data. Removing the listener is wrapped because it throws if rootView was never
        // created.
        contactsAdapter = null;

        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports lost focus to LinphoneService, then forwards the dismiss to the host activity if
        // it implements OnDismissListener.
        LinphoneService.setWindowFocused(false);

        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        if(activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        // Cleared before anything else, so the static reference never points at a paused sheet.
        instance = null;

        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Removing before adding keeps exactly one registration, even if the removal in onPause
        // threw.
        rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Phones in landscape hide the dialpad; devices flagged by R.bool.isTablet always show it.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !(getResources().getBoolean(R.bool.isTablet)) ) {
            dialpadView.setVisibility(View.GONE);
        } else {
            dialpadView.setVisibility(View.VISIBLE);
        }

        updateCallControls();

        // A number handed over by LinphoneActivity is shown and filtered. It is also dialed unless
        // suppressAutoDial is set or enable_call_by_clicking_tag is false. It is then set to null,
        // so each pending number is handled once.
        if (LinphoneActivity.isInstanciated() && LinphoneActivity.pendingDialNumber != null) {
            addressText.setNumber(LinphoneActivity.pendingDialNumber);
            filterContacts(addressText.getUnformattedNumber());

            LinphoneActivity main = LinphoneActivity.instance;
            if (!main.suppressAutoDial && getResources().getBoolean(R.bool.enable_call_by_clicking_tag)) {
                dialNumber(LinphoneActivity.pendingDialNumber);
            }
            LinphoneActivity.pendingDialNumber = null;
        }

        // Rebuilds the adapter after onDestroy has dropped it. The sources differ from
        // onCreateView: with preferDeviceContacts on, device contacts are followed by call
        // history. The listener code here is 0 instead of 1.
        if (contactsAdapter == null) {
            List<Contact> contacts;

            if (!UserSession.instance.preferDeviceContacts) {
                contacts = new ArrayList<>(ContactCallEntry.favorites);
                contacts.addAll(ContactCallEntry.contacts);
                contacts.addAll(ContactCallEntry.callHistory);
                contacts.addAll(PhoneContact.contacts);


            }
            else {
                contacts = new ArrayList<>(PhoneContact.contacts);
                contacts.addAll(ContactCallEntry.callHistory);
            }

            contacts.sort(new ContactComparator(1, true));
            DialerContactListener listener = new DialerContactListener(this, 0);
            contactsAdapter = new ContactsAdapter(contacts, listener, null);

            contactsList.setAdapter(contactsAdapter);
        }
        // Refiltered on every resume, so the list matches whatever the field now holds.
        filterContacts(addressText.getUnformattedNumber());

        if (dialpadView != null) {
            dialpadView.setAddressWidget(addressText);
            DialpadButton.setAddressWidget(addressText);
        }
    }

    /**
     * A single final instance, so every add and remove across the lifecycle targets the same
     * object.
     */
    public final WindowFocusListener focusListener = new WindowFocusListener(0);
}
