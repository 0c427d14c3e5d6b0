/*
 * Handles the action buttons of the voicemail details screen, with actionId choosing the
 * behaviour: 0 calls the sender, 1 opens a message thread, 2 moves the voicemail to the saved
 * folder, 3 opens a contact-picker dialog, 4 opens the contact editor and any other value asks to
 * confirm a delete. VoicemailDetailsFragment creates one instance per id from 0 to 5, and each
 * reads and writes that fragment's public fields. The dialogs it builds get
 * ContactSearchDialogListener or DeleteVoicemailListener, which reach the same fragment back
 * through this listener's fragment field.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.snackbar.ActionClickListener;
import adapters.ContactsAdapter;
import app.belneno.VoicemailHelper;
import api.ApiClient;
import app.calls.AppState;
import app.calls.VoicemailFragment;
import sorting.ComparatorTask;
import androidx.appcompat.app.AlertDialog;
import app.dialogs.BaseActivity;
import app.dialogs.ClickAction;
import app.dialogs.VoicemailStoreTask;
import app.dialogs.DialogBuilder;
import logging.Logger2;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.session.VoicemailRecord;
import app.text.StringFormatter;
import validation.PhoneNumberValidator;
import app.viewmodel.VoicemailViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;

public final class VoicemailDetailsClickListener implements android.view.View.OnClickListener {

    public final int actionId;
    public final VoicemailDetailsFragment fragment;

    public VoicemailDetailsClickListener(VoicemailDetailsFragment voicemailDetailsFragment, int i) {
        this.actionId = i;
        this.fragment = voicemailDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionId;
        VoicemailDetailsFragment voicemailDetailsFragment = this.fragment;
        switch (i) {
            // Starts a call to the voicemail's sender number through the hosting LinphoneActivity.
            case 0:
                ((LinphoneActivity) voicemailDetailsFragment.requireActivity()).startCall(voicemailDetailsFragment.voicemail.fromNumber);
                return;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("number", voicemailDetailsFragment.voicemail.fromNumber);
                // participants is set to null; the compose screen gets the sender in number and
                // the thread key in id.
                bundle.putStringArrayList("participants", null);
                String str = voicemailDetailsFragment.voicemail.fromNumber;
                // Index into PhoneNumber.numbers read from the "Saved SMS Number" preference; it
                // picks which of the user's own numbers joins the participant list.
                int i2 = SharedPreferencesUtility.getIntSafe(voicemailDetailsFragment.preferences, "Saved SMS Number");
                // Participant addresses are sorted and joined to build a stable conversation id
                ArrayList arrayList = new ArrayList();
                // A sender that fails phone-number validation is addressed as sender@domain, and
                // the list then holds the domain, the user's address and the sender's address.
                if (!PhoneNumberValidator.isValid(str)) {
                    arrayList.add(UserSession.getDomain());
                    arrayList.add(UserSession.getUser() + "@" + UserSession.getDomain());
                    arrayList.add(str + "@" + UserSession.getDomain());
                } else {
                    ArrayList arrayList2 = PhoneNumber.numbers;
                    // The user's own number is left out when the list of numbers is null or empty.
                    PhoneNumber phoneNumber = (arrayList2 == null || arrayList2.isEmpty()) ? null : (PhoneNumber) arrayList2.get(i2);
                    // Ten-digit numbers get a leading 1, e.g. 5551234567 becomes 15551234567.
                    if (str.length() == 10) {
                        str = "1".concat(str);
                    }
                    arrayList.add(str);
                    if (phoneNumber != null) {
                        arrayList.add(phoneNumber.number);
                    }
                    arrayList.add(UserSession.getUser() + "@" + UserSession.getDomain());
                    arrayList.add(UserSession.getDomain());
                }
                Collections.sort(arrayList, new ComparatorTask(11));
                String str2 = "";
                // Appends each sorted entry to the running string through StringFormatter.
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    str2 = StringFormatter.builderOf(str2).append((String) arrayList.get(i3)).toString();
                }
                // Commas are stripped from the joined string before ApiClient.hash turns it into
                // the id argument; composeNumber on the activity is then set before navigating to
                // composeFragment.
                String replaceAll = str2.replaceAll(",", "");
                Logger2.log("Session id before hash", replaceAll);
                bundle.putString("id", ApiClient.hash(replaceAll));
                ((LinphoneActivity) voicemailDetailsFragment.requireActivity()).composeNumber = voicemailDetailsFragment.voicemail.fromNumber;
                ((LinphoneActivity) voicemailDetailsFragment.requireActivity()).getNavController().navigate(R.id.composeFragment, bundle);
                return;
            case 2:
                // Save mirrors the delete flow in DeleteVoicemailListener, but sends "update" and
                // relabels the local record with folder vmail/save.
                VoicemailHelper voicemailHelper = VoicemailHelper.getInstance();
                Context context = voicemailDetailsFragment.getContext();
                VoicemailRecord voicemailRecord = voicemailDetailsFragment.voicemail;
                String folderName = VoicemailFragment.getFolderName();
                // The helper gets the record before its folder changes, along with the folder
                // currently shown.
                voicemailHelper.updateDeleteVoicemail(context, voicemailRecord, "update", folderName);
                // The list refresh and event 3 happen only when a VoicemailFragment instance
                // exists; the message and back navigation run regardless.
                VoicemailFragment instance = VoicemailFragment.getInstance();
                if (instance != null) {
                    VoicemailRecord voicemailRecord2 = voicemailDetailsFragment.voicemail;
                    if (voicemailRecord2 != null) {
                        voicemailRecord2.folder = "vmail/save";
                        VoicemailViewModel voicemailViewModel = instance.viewModel;
                        if (voicemailViewModel != null) {
                            com.google.gson.internal.e_2 repository = voicemailViewModel.store;
                            LinphoneActivity.backgroundExecutor.execute(new VoicemailStoreTask(repository, 25, voicemailRecord2));
                        }
                        instance.onVoicemailUpdate(VoicemailFragment.voicemailType);
                    }
                    CallEventLogger.logEvent(3, instance.getContext());
                }
                ((LinphoneActivity) voicemailDetailsFragment.getActivity()).showMessage(0, voicemailDetailsFragment.getString(R.string.voicemail_saved));
                voicemailDetailsFragment.getActivity().onBackPressed();
                return;
            case 3:
                // Clears the pick state left by onContactSelected before a new dialog is built.
                voicemailDetailsFragment.queryPending = false;
                voicemailDetailsFragment.searchText = "";
                BaseActivity baseActivity = voicemailDetailsFragment.activity;
                DialogBuilder dialogBuilder = new DialogBuilder(baseActivity);
                dialogBuilder.setTitle(R.string.SelectContact);
                View inflate = voicemailDetailsFragment.inflater.inflate(R.layout.simple_list, null);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.contactListView);
                voicemailDetailsFragment.getContext();
                recyclerView.setLayoutManager(new LinearLayoutManager(voicemailDetailsFragment.getContext()));
                recyclerView.setHasFixedSize(true);
                final ArrayList arrayList3 = new ArrayList();
                AppState appState = AppState.current;
                if (appState != null) {
                    // Fills the picker from AppState.current.callEntries, skipping entries whose
                    // number is empty; with no current AppState the list stays empty.
                    for (int i4 = 0; i4 < appState.callEntries.size(); i4++) {
                        if (!"".equals(((ContactCallEntry) appState.callEntries.get(i4)).getNumber())) {
                            arrayList3.add((Contact) appState.callEntries.get(i4));
                        }
                    }
                }
                // The adapter is stored on the fragment so ContactSearchDialogListener can clear
                // its filter later.
                ContactsAdapter contactAdapter = new ContactsAdapter(arrayList3, voicemailDetailsFragment, false, null);
                voicemailDetailsFragment.contactAdapter = contactAdapter;
                recyclerView.setAdapter(contactAdapter);
                SearchManager searchManager = (SearchManager) voicemailDetailsFragment.activity.getSystemService("search");
                voicemailDetailsFragment.searchView = (SearchView) inflate.findViewById(R.id.contactSearch);
                // Connects the search view to the activity's searchable configuration from
                // SearchManager.
                voicemailDetailsFragment.searchView.setSearchableInfo(searchManager.getSearchableInfo(voicemailDetailsFragment.activity.getComponentName()));
                try {
                    voicemailDetailsFragment.searchView.findViewById(R.id.search_edit_frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                voicemailDetailsFragment.searchView.setOnQueryTextListener(new com.google.firebase.messaging.z_2(19, this));
                voicemailDetailsFragment.searchView.setOnClickListener(new ClickAction(18, this));
                recyclerView.setClickable(false);
                dialogBuilder.setCustomView(inflate);
                dialogBuilder.setPositiveButton(R.string.ok, new ContactSearchDialogListener(this, 0));
                dialogBuilder.setNegativeButton(R.string.cancel_upper, new ContactSearchDialogListener(this, 1));
                AlertDialog buildDialog = dialogBuilder.buildDialog();
                buildDialog.show();
                // getButton returns the button only after show(), so this must follow it; the View
                // listener replaces the dialog's own click handling for the positive button, which
                // means ContactSearchDialogListener(this, 0) is not called and the dialog does not
                // dismiss itself on that press.
                buildDialog.getButton(-1).setOnClickListener(new ActionClickListener(this, 9, buildDialog));
                return;
            case 4:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("FromCallHistory", false);
                // is_phone_contact is true only when the looked-up contact is a PhoneContact; the
                // contact itself goes as a Serializable.
                bundle2.putBoolean("is_phone_contact", voicemailDetailsFragment.contact instanceof PhoneContact);
                bundle2.putSerializable("contact", (Serializable) voicemailDetailsFragment.contact);
                ((LinphoneActivity) voicemailDetailsFragment.requireActivity()).getNavController().navigate(R.id.addContactFragment, bundle2);
                return;
            default:
                // Any other actionId (5 from the fragment) opens a delete confirmation whose
                // Delete button does the work in DeleteVoicemailListener(this, 0) and whose Cancel
                // does nothing.
                FragmentActivity requireActivity = voicemailDetailsFragment.getActivity();
                DialogBuilder dialogBuilder2 = new DialogBuilder(requireActivity);
                dialogBuilder2.setTitle(R.string.voicemail_delete);
                dialogBuilder2.setMessage(R.string.voicemail_confirm_delete_message);
                dialogBuilder2.setPositiveButton(R.string.delete, new DeleteVoicemailListener(this, 0));
                dialogBuilder2.setNegativeButton(R.string.cancel_upper, new DeleteVoicemailListener(this, 1));
                dialogBuilder2.buildDialog().show();
                return;
        }
    }
}
