/*
 * Shows the participants of a conversation in a full-screen dialog. onCreate turns the
 * "participants" argument strings into Contact objects and reads the conversation id and the
 * SMS-group and read-only flags. onCreateView hands that list to a ParticipantsAdapter in a
 * RecyclerView and wires both buttons to ParticipantClickListener instances with different codes.
 * onViewCreated attaches two observers to an activity-scoped ParticipantsViewModel. onCreate must
 * run before onCreateView, because the adapter is filled from the list onCreate builds.
 */
package com.lanralin.snapmobileandroid.fragments;

import app.text.StringFormatter;



import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ParticipantListener;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;


import app.session.Contact;
import app.session.PhoneContact;
import app.session.PhoneNumber;

import logging.Logger2;

import java.util.ArrayList;

import com.google.android.material.transition.MaterialSharedAxis;

/**
 * ViewParticipantsFragment shows the list of participants of a conversation
 */
public class ViewParticipantsFragment extends DialogFragment implements ParticipantListener {
    public ParticipantsAdapter participantsAdapter;
    /**
     * Holds Contact objects. It can contain null when a lookup on the "@" path finds nothing.
     */
    public ArrayList participants;
    public static final int defaultFlag = 0;
    public boolean isSmsGroup;
    public boolean isReadOnly;
    public ParticipantsViewModel viewModel;
    public Contact contact;
    public String conversationId;

    public ViewParticipantsFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, so the fragment has to be created with an arguments
        // bundle.
        ArrayList<String> participantLookupKeys = getArguments().getStringArrayList("participants");
        ArrayList<Contact> chatRoomParticipants = new ArrayList<>();
        if (participantLookupKeys != null && !participantLookupKeys.isEmpty()) {
            // The first key alone decides the format. If it contains "@", every key is cut before
            // its "@", so "1234@x" is looked up as "1234", and a later key without "@" makes
            // substring(0, -1) throw.
            if (participantLookupKeys.get( 0 ).contains( "@" )) {
                for (int i = 0; i < participantLookupKeys.size(); i++) {
                    // The lookup result is added even when it is null.
                    chatRoomParticipants.add( ContactLookup.findContact( participantLookupKeys.get( i ).substring( 0, participantLookupKeys.get( i ).indexOf( "@" ) ) ) );
                }
            } else {
                for (int i = 0; i < participantLookupKeys.size(); i++) {
                    Logger2.log("Contact number", participantLookupKeys.get(i));
                    // Each key is tried as given first, and then without its first character. For
                    // example, "+15551234" is tried as "15551234".
                    if (ContactLookup.findContact(participantLookupKeys.get(i)) != null) {
                        Logger2.log("Contact found with country code", "true");
                        chatRoomParticipants.add(ContactLookup.findContact(participantLookupKeys.get(i)));

                    } else if (participantLookupKeys.get(i).length() < 1 || ContactLookup.findContact(participantLookupKeys.get(i).substring(1)) == null) {
                        String n = participantLookupKeys.get(i);
                        boolean phoneContactFound = false;
                        // Look for a phone number that contains this number
                        for ( PhoneNumber phoneNumber : PhoneNumber.numbers) {
                            // This is a substring match, so the key "1234" matches a stored number
                            // "5551234". A key matched this way is left out of the list.
                            if (phoneNumber.number.contains( n )) {
                                phoneContactFound = true;
                                break;
                            }
                        }
                        // The number is not known at all, so at least show the number itself
                        if (!phoneContactFound) {
                            Logger2.log("No phone contact found", "true");

                            PhoneContact newContact;
                            // A placeholder contact with only the number filled in, so an unknown
                            // participant still appears in the list.
                            newContact = new PhoneContact(null, null, participantLookupKeys.get(i), null, null, null, null, null, null, null, null, null, "", null);
                            boolean isInList = false;
                            for (PhoneNumber u : PhoneNumber.numbers) {
                                if (u.number.equals(participantLookupKeys.get(i))) {
                                    isInList = true;
                                }
                            }
                            if (!isInList) {
                                chatRoomParticipants.add(newContact);
                            }
                        }
                    } else {
                        Logger2.log("Contact found with no country code", "true");
                        chatRoomParticipants.add(ContactLookup.findContact(participantLookupKeys.get(i).substring(1)));

                    }
                }
            }
        }
        this.participants = chatRoomParticipants;
        conversationId = getArguments().getString("id");
        isSmsGroup = getArguments().getBoolean("SMS Group");
        isReadOnly = getArguments().getBoolean("is_read_only");
        if (participants != null) {
            String allParticipantsInfo = "";
            for (Object participant : participants) {
                // Null entries are skipped, so the log shows only the participants that were
                // resolved.
                if (participant == null ) continue;
                // The cast assumes every non-null entry is a Contact, which holds for both
                // PhoneContact and lookup results added above.
                allParticipantsInfo = StringFormatter.builderOf(allParticipantsInfo).append(((Contact)participant).getDisplayName()).append("\n").toString();
            }
            Logger2.log("ViewParticipantsFragment", allParticipantsInfo);
        }

        // A full-screen theme with no title bar, with shared-axis transitions on axis 0
        // (MaterialSharedAxis.X) going forward on enter and backward on return.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        setEnterTransition(new MaterialSharedAxis(0, true));
        setReturnTransition(new MaterialSharedAxis(0, false));
    }
    @Override
    public final View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.participants_dialog,container,false);

        ImageButton cancelBtnView = view.findViewById(R.id.participants_cancel);
        ImageButton conversationBtnView = view.findViewById(R.id.see_conversation);

        RecyclerView participantListView = view.findViewById(R.id.participants_list);

        // The fragment is passed in as the adapter's ParticipantListener, so the rows can call
        // back into this dialog.
        participantsAdapter = new ParticipantsAdapter(this, isSmsGroup);

        participantListView.setLayoutManager(new LinearLayoutManager( getContext()  ));
        participantListView.setHasFixedSize(true);
        participantListView.setAdapter(participantsAdapter);
        participantsAdapter.setItems(participants);

        // Both buttons use the same listener class; the second argument tells them apart, 0 for
        // cancel and 1 for the conversation button.
        cancelBtnView.setOnClickListener(new ParticipantClickListener(this,0));
        conversationBtnView.setOnClickListener(new ParticipantClickListener(this,1));
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        if(isSmsGroup && isReadOnly){
            conversationBtnView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public final void onViewCreated( View view, Bundle savedInstanceState) {
        // The ViewModel comes from the activity's scope, so other fragments in the same activity
        // get the same instance and the same data.
        viewModel = new ViewModelProvider( requireActivity() ).get(ParticipantsViewModel.class);
        // Observers are bound to the view's lifecycle, so they stop when this dialog's view is
        // destroyed. Codes 0 and 1 tell the participant-data observer from the loading-state
        // observer.
        viewModel.participantsData.observe(getViewLifecycleOwner(), new ViewCreatedObserver(this, 0));
        viewModel.loadingState.observe(getViewLifecycleOwner(), new ViewCreatedObserver(this, 1));
    }

}
