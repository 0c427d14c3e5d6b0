/*
 * Shows the details of one call-history record and the actions that can be taken on it. onCreate
 * reads the record from the "call_history" argument into the static callRecord. That field is
 * shared with the static helpers resolveContact, isCurrentQueueCall and onNumberTypeSelected, so
 * it must be set before any of them run. onCreateView matches the record to a contact and calls
 * bindDetails, which fills the header, duration, local start time and direction, then rebuilds the
 * action rows. Fragment results "contactUpdated" and "contactDeleted" rebind the screen or leave
 * it. The contact picker sheet feeds selections back through onNumberTypeSelected, and onResponse
 * opens a conference from a type-2 network reply.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.transition.MaterialSharedAxis;

import app.snackbar.ActionClickListener;
import app.text.StringFormatter;
import callcenter.CallStateObserver;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;
import adapters.ContactsAdapter;
import app.session.CallRecord;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.PhoneNumber;
import app.session.UserSession;
import app.chat.CancelListener;
import app.chat.DismissListener;
import app.conference.ConferenceHelper;
import app.viewmodel.DualLiveDataViewModel;
import app.viewmodel.SingleLiveDataViewModel;
import conference.ConferenceCall;
import conference.UserProfile;
import dialogs.CallNumberClickListener;
import app.contacts.ContactUtils;
import logging.Logger2;
import network.RequestCallback;
import ui.HostDelegate;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import java.io.Serializable;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.linphone.LinphoneActivity;

public class CallHistoryDetailsFragment extends androidx.fragment.app.Fragment implements RequestCallback {

    /**
     * Static, so each newly created instance overwrites it, and every static helper here reads
     * whichever record was set last. It is assumed non-null once onCreate has run.
     */
    public static CallRecord callRecord;
    /**
     * sheet holds the contact picker shown by showContactPicker; popupSheet is dismissed first by
     * onNumberTypeSelected when it is set.
     */
    public BottomSheetDialog sheet, popupSheet;
    public CircleImageView avatarView;
    public SharedPreferences prefs;
    public View rootView;
    /**
     * References to the action rows last built by bindDetails; each rebind replaces them with
     * freshly inflated views.
     */
    public View thirdRow, secondRow, lastRow, contactRow, fifthRow, fourthRow;
    public TextView headerView;
    /**
     * adapter holds every contact; the other three hold the primary entries, the secondary entries
     * and the phone contacts separately, all built in showContactPicker.
     */
    public ContactsAdapter adapter, adapterContacts, adapterSecond, adapterPhones;

    /**
     * Parent passed to onCreateView; bindDetails builds the action rows only when it is non-null.
     */
    public ViewGroup container;
    /**
     * Confirmation dialog created by showNumberDialog; kept so the dismiss button's lambda can
     * close it.
     */
    public Dialog dialog;
    public boolean initialized = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null and carry a CallRecord under "call_history", or the cast
        // and lookup below fail.
        super.onCreate(savedInstanceState);

        prefs = requireActivity().getSharedPreferences(
                getString(R.string.preferences_file_key),
                Context.MODE_PRIVATE
        );

        callRecord = (CallRecord) getArguments().getSerializable("call_history");

        ((LinphoneActivity) requireActivity()).updateToolbar();
        setHasOptionsMenu(true);
        // Axis 0 of MaterialSharedAxis is the X axis, so the screen slides forward on entry and
        // backward on return.
        setEnterTransition(new MaterialSharedAxis(0, true));
        setReturnTransition(new MaterialSharedAxis(0, false));

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_history_details, container, false);
        this.container = container;

        // Both listeners are bound to the view lifecycle owner, so results arriving while the view
        // is destroyed are not delivered to a stale rootView.
        getParentFragmentManager().setFragmentResultListener("contactUpdated", getViewLifecycleOwner(), (requestKey, result) -> {
            Contact contact = (Contact) result.getSerializable("contact");

            if (callRecord == null) return;
            // The updated contact replaces the record's contact without being rechecked against
            // the number, unlike resolveContact.
            callRecord.contact = contact;

            // Rebinding is deferred to the next animation frame rather than run inside the result
            // callback.
            rootView.postOnAnimation(this::bindDetails);

        });

        getParentFragmentManager().setFragmentResultListener("contactDeleted", getViewLifecycleOwner(), (requestKey, result) -> {
            if (callRecord == null) return;

            // The contact and name are cleared before leaving, so the shared static record no
            // longer points at the deleted contact.
            callRecord.contact = null;
            callRecord.name = "";
            rootView.postOnAnimation(() -> {
                ((LinphoneActivity) getActivity()).getSupportFragmentManager().popBackStack();
            });
        });

        // Runs before bindDetails so the header and rows reflect the contact that matches the
        // call's number, or no contact at all.
        resolveContact(callRecord.contact);

        bindDetails();

        // A failure in the host activity's setup is only printed, so the details still appear.
        try {
            ((LinphoneActivity) requireActivity()).prepareDetailsView();
            ((LinphoneActivity) requireActivity()).updateNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view models are scoped to the activity, so their live data is shared with other
        // screens; each observer gets its own index (0, 1, 2).
        DualLiveDataViewModel dualLiveDataViewModel = (DualLiveDataViewModel) new ViewModelProvider(requireActivity()).get(DualLiveDataViewModel.class);
        dualLiveDataViewModel.loading.observe(getViewLifecycleOwner(), new CallStateObserver(this, 0));
        dualLiveDataViewModel.error.observe(getViewLifecycleOwner(), new CallStateObserver(this, 1));
        SingleLiveDataViewModel conferenceDetailsLiveData = (SingleLiveDataViewModel) new ViewModelProvider(requireActivity()).get(SingleLiveDataViewModel.class);
        conferenceDetailsLiveData.liveData.observe(getViewLifecycleOwner(), new CallStateObserver(this, 2));
        startPostponedEnterTransition();
        return rootView;
    }

    /**
     * Builds and shows the contact picker bottom sheet. It copies the shared contact lists into
     * four adapters, wires search, the close button and a type spinner, then expands the sheet.
     */
    public final void showContactPicker() {
        if (getContext() == null) return;
        LayoutInflater inflater = getLayoutInflater();
        View contactPickerView = inflater.inflate(R.layout.contact_picker_bottom_sheet, null);
        // get contact-list recycler view and set its adapter
        final RecyclerView recyclerView = contactPickerView.findViewById(R.id.contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Phone contacts are included only when READ_CONTACTS is granted; otherwise the phone list
        // stays empty.
        boolean contactsPermissionAvailable = hasContactsPermission();

        // set the data
        ArrayList<Contact> newList = new ArrayList<>(ContactCallEntry.primaryEntries);
        // Combined list order before sorting is primary entries, then secondary entries, then
        // phone contacts.
        newList.addAll(ContactCallEntry.secondaryEntries);
        if (contactsPermissionAvailable) newList.addAll(PhoneContact.contacts);

        // put different list for adapters to sort
        ArrayList<Contact> contactCallEntry_Contacts = new ArrayList<>(ContactCallEntry.primaryEntries);
        ArrayList<Contact> contactCallEntrySecond = new ArrayList<>(ContactCallEntry.secondaryEntries);
        // Each adapter gets its own copy, so sorting or filtering one list does not reorder the
        // others or the shared static sources.
        ArrayList<Contact> phoneContactList = contactsPermissionAvailable ? new ArrayList<>(PhoneContact.contacts) : new ArrayList<>();

        // The phone contact list is not sorted here and keeps the order of PhoneContact.contacts.
        try {

            //sort all individual lists first
            newList.sort(new ContactComparator(1, true));
            contactCallEntry_Contacts.sort(new ContactComparator(1, true));
            contactCallEntrySecond.sort(new ContactComparator(1, true));

            Logger2.info("CHDetailsFragment", "Sorting completed");

        } catch (Exception e) {
            // A comparator failure is logged and the lists keep whatever order they reached; the
            // picker still opens.
            e.printStackTrace();
            Logger2.warn("CHDetailsFragment", "Sorting failed");
        }


        // One HostDelegate is shared by all four adapters.
        HostDelegate hostDelegate = new HostDelegate(this);
        adapter = new ContactsAdapter(newList, hostDelegate, null);
        adapterContacts = new ContactsAdapter(contactCallEntry_Contacts, hostDelegate, null);
        adapterSecond = new ContactsAdapter(contactCallEntrySecond, hostDelegate, null);
        adapterPhones = new ContactsAdapter(phoneContactList, hostDelegate, null);


        final Context context = getContext();

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // State 3 is BottomSheetBehavior's expanded state; with a peek height of 0 and hiding
        // disabled, the sheet opens fully and cannot be dragged away.
        bottomSheetDialog.getBehavior().setState(3);
        bottomSheetDialog.getBehavior().setPeekHeight(0);

        bottomSheetDialog.getBehavior().setHideable(false);


        // this is the layout of contact list bottom sheet.
        Toolbar topToolbar = contactPickerView.findViewById(R.id.contact_picker_toolbar);
        topToolbar.inflateMenu(R.menu.menu_conference_list);

        //====================================Search Configured==================================

        SearchManager searchManager = (SearchManager) getContext().getSystemService(android.content.Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = topToolbar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = null;
        // Each step is null-guarded, so a menu without the search item simply has no search.
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        SearchView.OnQueryTextListener queryTextListener = new ContactSearchListener(this);

        if (searchView != null) {
            searchView.setOnQueryTextListener(queryTextListener);
        }

        //  close button
        ImageButton close = contactPickerView.findViewById(R.id.close);
        close.setOnClickListener(v -> bottomSheetDialog.dismiss());

        //Associate the Spinner with its Layout and Layout View.
        Spinner spinner = contactPickerView.findViewById(R.id.contact_picker_spinner);
        View hiddenToolbarLayout = contactPickerView.findViewById(R.id.contact_picker_toolbar_layout);
        headerView = contactPickerView.findViewById(R.id.contact_picker_header);

        //Fill in the Spinner labels. In queue-only mode a single label is shown.
        String[] labelSource = (UserSession.instance.queueOnly) ? new String[1] : getResources().getStringArray(R.array.ContactPickerSpinnerLabel);
        if (UserSession.instance.queueOnly) {
            labelSource[0] = getResources().getString(R.string.q);
        }

        // Outside queue-only mode one slot fewer than the array is allocated. For example, a
        // four-entry label array yields three spinner labels.
        String[] spinnerLabels = (UserSession.instance.queueOnly) ? new String[1] : new String[labelSource.length - 1];

        // the last entry of the label array is left out
        for (int i = 0; i < spinnerLabels.length; i++) {
            spinnerLabels[i] = labelSource[i];
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerLabels);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new ContactTypeSelectedListener(this, recyclerView, hiddenToolbarLayout));
        // The list first shows the primary entries; the spinner listener swaps adapters when
        // another type is chosen.
        recyclerView.setAdapter(adapterContacts);


        bottomSheetDialog.setOnCancelListener(new CancelListener(2, this));

        bottomSheetDialog.setOnDismissListener(new DismissListener(1, this));

        // Stored before showing so onNumberTypeSelected can dismiss the picker later.
        sheet = bottomSheetDialog;
        bottomSheetDialog.setContentView(contactPickerView);
        bottomSheetDialog.getBehavior().setSkipCollapsed(false);
        // Expanded state is set again after the content view is attached.
        bottomSheetDialog.getBehavior().setState(3);

        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        bottomSheetDialog.show();
    }


    /**
     * True only when the record's contact is a ContactCallEntry whose number equals the record's
     * number exactly. A null contact number, or any other contact type, gives false.
     */
    public static boolean isCurrentQueueCall() {
        if (callRecord.contact instanceof ContactCallEntry) {
            if (callRecord.contact.getNumber() == null) return false;

            return callRecord.contact.getNumber().equals(callRecord.number);
        }

        return false;
    }

    /**
     * Matches a contact to the shared record. A null argument triggers a lookup by the record's
     * number. A contact that does not list that number clears callRecord.contact. When the
     * argument is null and the lookup finds nothing, callRecord.contact is left unchanged.
     */
    public static void resolveContact(Contact contact) {

        if (contact == null) {
            contact = ContactLookup.findContact(callRecord.number);
        }

        if (contact != null) {
            boolean match = contact.hasNumber(callRecord.number);
            if (!match) {
                callRecord.contact = null;
            } else {
                callRecord.contact = contact;
            }
        }
    }


    /**
     * Navigates to the contact selection destination. It passes whether the contact is a phone
     * contact, the contact itself, the number type and the record's number as arguments.
     */
    public final void openContactDetails(int action, Contact contact) {
        Bundle args = new Bundle();
        args.putBoolean("is_phone_contact", contact instanceof PhoneContact);
        args.putSerializable("contact", (Serializable) contact);
        args.putInt("number_type", action);
        args.putString("number", callRecord.number);
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.action_details_fragmentfragment_selection, args);
    }

    /**
     * Handles a chosen number type for a contact. Action 2 checks the home number, 3 checks the
     * mobile number, and anything else checks the work number. If that number is null or empty,
     * the picker closes and contact details open with the action. Otherwise a dialog offers to
     * call the existing number instead.
     */
    public static void onNumberTypeSelected(int action, CallHistoryDetailsFragment fragment, Contact contact) {

        // Any popup sheet is closed first, whichever branch follows.
        if (fragment.popupSheet != null) {
            fragment.popupSheet.dismiss();
        }

        switch (action) {
            case 2:
                if (contact.getHomeNumber() == null || contact.getHomeNumber().equals("")) {
                    if (fragment.sheet != null) {
                        fragment.sheet.dismiss();
                    }
                    fragment.openContactDetails(action, contact);
                } else {
                    // Argument order is the contact's number, then the number-type label, then the
                    // record's number, matching showNumberDialog's parameters.
                    fragment.showNumberDialog(contact.getHomeNumber(), fragment.getString(R.string.home), callRecord.number, contact, action);
                }
                break;

            case 3:
                if (contact.getMobileNumber() == null || contact.getMobileNumber().equals("")) {
                    if (fragment.sheet != null) {
                        fragment.sheet.dismiss();
                    }
                    fragment.openContactDetails(action, contact);
                } else {
                    fragment.showNumberDialog(contact.getMobileNumber(), fragment.getString(R.string.mobile), callRecord.number, contact, action);
                }
                break;

            default:
                if (contact.getWorkNumber() == null || contact.getWorkNumber().equals("")) {
                    if (fragment.sheet != null) {
                        fragment.sheet.dismiss();
                    }
                    fragment.openContactDetails(action, contact);
                } else {
                    fragment.showNumberDialog(contact.getWorkNumber(), fragment.getString(R.string.work), callRecord.number, contact, action);
                }
        }


    }

    /**
     * False whenever the fragment is detached, because there is no context to check against.
     */
    public final boolean hasContactsPermission() {
        return getContext() != null && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fills the whole details screen from the static callRecord. It can be called repeatedly, for
     * example after a contact update, and each call rebuilds the action list from scratch.
     */
    public final void bindDetails() {

        if (callRecord.contact == null) {
            rootView.findViewById(R.id.contact_avatar_holder).setVisibility(View.GONE);
            // With no contact and no distinct name, the formatted number becomes the title and the
            // second line reads as unknown caller.
            if (callRecord.name == null || callRecord.number.equals(callRecord.name)) {
                ((TextView) rootView.findViewById(R.id.history_details_name))
                        .setText(DisplayNameFormatter.format(callRecord.number));
                ((TextView) rootView.findViewById(R.id.contact_historydetails_number)).setText(getString(R.string.unknown_caller));
            } else {
                ((TextView) rootView.findViewById(R.id.history_details_name))
                        .setText(callRecord.name);
                ((TextView) rootView.findViewById(R.id.contact_historydetails_number))
                        .setText(DisplayNameFormatter.format(callRecord.number));
            }

        } else {
            rootView.findViewById(R.id.contact_avatar_holder).setVisibility(View.VISIBLE);

            // Avatar and badge errors are only printed, so the rest of the screen still binds.
            try {
                bindAvatar(rootView, callRecord.contact);
                updateBadges(callRecord.contact);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only queue entries show the queue presence icon; for other contacts both presence
            // views are hidden.
            if (callRecord.contact instanceof ContactCallEntry) {
                bindQueueIcon();
            } else {
                rootView.findViewById(R.id.contact_historydetails_presence).setVisibility(View.GONE);
                rootView.findViewById(R.id.queuePresence).setVisibility(View.GONE);
            }


            // Falls back to the formatted call number when the contact's display name is null or
            // empty.
            String contactName = callRecord.contact.getDisplayName(getContext()) != null &&
                    !callRecord.contact.getDisplayName(getContext()).equals("") ? callRecord.contact.getDisplayName(getContext()) : DisplayNameFormatter.format(callRecord.number);

            ((TextView) rootView.findViewById(R.id.history_details_name)).setText(contactName);
            ((TextView) rootView.findViewById(R.id.contact_historydetails_number)).setText(DisplayNameFormatter.format(callRecord.number));
        }

        if (callRecord.isQueueCall()) {
            TextView queueNameView = rootView.findViewById(R.id.history_details_queue_name);
            queueNameView.setVisibility(View.VISIBLE);
            String queueName = callRecord.queueName;

            // The text starts with two spaces; the span over index 0 to 1 replaces the first space
            // with the queue icon, and the second space separates the icon from the label.
            ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.ic_queue_08);

            String str = "  " + getString(R.string.queue) + " " + queueName;

            SpannableString spanString = new SpannableString(str);

            spanString.setSpan(imageSpan, 0, 1, 0);

            queueNameView.setText(spanString);
        }


        TextView durationTextView = rootView.findViewById(R.id.contact_historydetails_duration);

        String durationText = "";

        // Builds a text such as "1 hour, 2 minutes, 5 seconds" from the hour, minute and second
        // strings. For example, 3725 seconds gives sec=5, 62 minutes, so min=2 and h=1.
        if (getContext() != null) {
            Context context = getContext();
            int durationInSeconds = callRecord.duration;
            int sec = (durationInSeconds % 60);
            int durationInMinutes = durationInSeconds / 60;
            int min = durationInMinutes % 60;
            int h = durationInMinutes / 60;
            if (h > 0) {
                durationText += h + " ";
                durationText += (h == 1) ? context.getString(R.string.hour) : context.getString(R.string.hours);
                durationText += ", ";
            }

            if (min > 0) {
                durationText += min + " ";
                durationText += (min == 1) ? context.getString(R.string.minute) : context.getString(R.string.minutes);
                durationText += ", ";
            }

            // Zero parts are skipped entirely, so a duration of 0 gives an empty text.
            if (sec > 0) {
                durationText += sec + " ";
                durationText += (sec == 1) ? context.getString(R.string.second) : context.getString(R.string.seconds);
            }
            // Drops the trailing separator when seconds are zero. For example, 3600 seconds builds
            // "1 hour, " and this trims it to "1 hour".
            if (durationText.endsWith(", ")) durationText = durationText.substring(0, durationText.length() - 2);

        } else {
            // Without a context the string resources are unavailable, so the record's own
            // formatting is used.
            durationText = callRecord.formatDuration();
        }

        durationTextView.setText(durationText);


        TextView datetimeView = rootView.findViewById(R.id.contact_historydetails_datetime);

        // the stored time is GMT; shift it by the local zone's raw and daylight offsets
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The parser has no zone set, so the text is read in the device's default zone; the GMT
        // calendar only carries the parsed instant.
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar.getInstance().getTimeZone();
        String timeZoneId = TimeZone.getDefault().getID();
        try {
            // If parsing fails, the calendar keeps the current time from Calendar.getInstance, so
            // the screen shows the present moment.
            gmtCalendar.setTime(parser.parse(callRecord.timeStart));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // Adds the zone's raw offset first, then the DST offset below only when the shifted time
        // falls in daylight time. For example, a zone at +1 h in summer with a 1 h DST adds 2 h in
        // total.
        long localMillis = gmtCalendar.getTime().getTime() + TimeZone.getTimeZone(timeZoneId).getRawOffset();
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        localCalendar.setTimeInMillis(localMillis);
        if (TimeZone.getTimeZone(timeZoneId).inDaylightTime(localCalendar.getTime())) {
            localMillis += localCalendar.get(Calendar.DST_OFFSET);
        }

        Date time = new Date(localMillis);
        String dateTimeStr;

        try {
            // No locale is given, so day and month names follow the device's default locale.
            DateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa");
            dateTimeStr = formatter.format(time);
        } catch (Exception ex) {
            ex.printStackTrace();
            dateTimeStr = "";
        }

        datetimeView.setText(dateTimeStr);


        String directionText = "";
        TextView directionTextView = rootView.findViewById(R.id.contact_historydetails_direction);

        Context context = getContext();
        // Types 1 and 3 share the outbound text and differ only in their icon. Without a context,
        // fixed English strings are used, and an unlisted type leaves the text empty.
        switch (callRecord.callType) {

            case 2:
                directionText = (context == null) ? "Missed Call" : context.getString(R.string.missed);
                break;

            case 0:
                directionText = (context == null) ? "Inbound Call" : context.getString(R.string.inbound);
                break;

            case 1:
                directionText = (context == null) ? "Outbound Call" : context.getString(R.string.outbound);
                break;

            case 3:
                directionText = (context == null) ? "Outbound Call" : context.getString(R.string.outbound);
                break;
        }

        directionTextView.setText(directionText);

        ImageView directionIcon = rootView.findViewById(R.id.contact_historydetails_directionicon);

        // Icons are set only while attached to an activity, because the colour lookups need it.
        if (getActivity() != null) {

            switch (callRecord.callType) {

                case 2:

                    directionIcon.setImageResource(R.drawable.call_missed);
                    directionIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.snap_red), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 0:

                    directionIcon.setImageResource(R.drawable.call_received);
                    directionIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.call_green), PorterDuff.Mode.SRC_ATOP);

                    break;

                case 1:

                    directionIcon.setImageResource(R.drawable.call_made);
                    directionIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorArrowsOutcoming), PorterDuff.Mode.SRC_ATOP);

                    break;

                case 3:

                    // Type 3 uses its own icon in the same red as type 2.
                    directionIcon.setImageResource(R.drawable.missed_outbound_call);
                    directionIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.snap_red), PorterDuff.Mode.SRC_ATOP);

                    break;
            }

        }

        // Rows are built only when onCreateView received a parent; with a null container the
        // action list stays untouched.
        if (container != null) {

            LinearLayout contactDetailsList = rootView.findViewById(R.id.contact_details_list);
            contactDetailsList.removeAllViews();  // remove all previous rows to avoid adding duplicates

            LayoutInflater layoutInflater = getLayoutInflater();

            // first row ****************************************
            View firstRow = layoutInflater.inflate(R.layout.details_list_item, container, false);
            TextView first_text = firstRow.findViewById(R.id.details_text);
            first_text.setTextAppearance(R.style.style_for_texts);
            ImageView first_icon = firstRow.findViewById(R.id.details_icon);
            RelativeLayout first_layout = firstRow.findViewById(R.id.detail_item_layout);

            first_text.setText(getString(R.string.call_back_number) + " " + DisplayNameFormatter.format(callRecord.number));
            first_icon.setImageResource(R.drawable.ic_dialer);
            // Each row's listener gets this fragment and an index (2 here for call back); the
            // index alone tells the rows apart.
            first_layout.setOnClickListener(new DetailsClickListener(this, 2));

            contactRow = firstRow;

            contactDetailsList.addView(firstRow);

            View v = new View(getContext());
            v.setBackground(getContext().getDrawable(R.color.v_separator));
            contactDetailsList.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            //first row over ********************************************


            // second row***********************************************
            View secondRow = layoutInflater.inflate(R.layout.details_list_item, container, false);

            TextView second_text = secondRow.findViewById(R.id.details_text);
            second_text.setTextAppearance(R.style.style_for_texts);
            ImageView second_icon = secondRow.findViewById(R.id.details_icon);
            RelativeLayout second_layout = secondRow.findViewById(R.id.detail_item_layout);

            second_text.setText(getString(R.string.create_contact));
            second_icon.setImageResource(R.drawable.ic_add_contact_08);
            second_layout.setOnClickListener(new DetailsClickListener(this, 3));

            this.secondRow = secondRow;

            contactDetailsList.addView(secondRow);

            // separator after second row
            if (callRecord.contact == null) {
                View separator = new View(getContext());
                separator.setBackground(getContext().getDrawable(R.color.v_separator));
                contactDetailsList.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            //second row over **********************************************


            // third row ****************************************************
            View thirdRow = layoutInflater.inflate(R.layout.details_list_item, container, false);

            TextView third_text = thirdRow.findViewById(R.id.details_text);
            third_text.setTextAppearance(R.style.style_for_texts);
            ImageView third_icon = thirdRow.findViewById(R.id.details_icon);
            RelativeLayout third_layout = thirdRow.findViewById(R.id.detail_item_layout);

            third_text.setText(getString(R.string.add_to_exist_contact));
            third_icon.setImageResource(R.drawable.ic_import_contact_08);
            third_layout.setOnClickListener(new DetailsClickListener(this, 4));

            this.thirdRow = thirdRow;

            contactDetailsList.addView(thirdRow);

            // separator after third row
            if (callRecord.contact == null) {
                View separator = new View(getContext());
                separator.setBackground(getContext().getDrawable(R.color.v_separator));
                contactDetailsList.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            //third row over ************************************************

            if (callRecord.contact != null && callRecord.contact.getDisplayName(getContext()) != null && !callRecord.contact.getDisplayName(getContext()).equals("")) {
                TextView textView = contactRow.findViewById(R.id.details_text);
                textView.setText(getString(R.string.call_back_number) + " " + DisplayNameFormatter.format(callRecord.contact.getDisplayName(getContext())));
            }

            // The converse row appears only when that feature is enabled. A queue call labels it
            // as more info; otherwise it offers the AI conversation.
            if (UserSession.isConverseEnabled(getContext())) {
                String iotumText = getString(isCurrentQueueCall() ? R.string.more_info : R.string.converse_with_ai_);
                View fourthRow = layoutInflater.inflate(R.layout.details_list_item, container, false);
                TextView tv2 = fourthRow.findViewById(R.id.details_text);
                tv2.setTextAppearance(R.style.style_for_texts);
                ImageView iv2 = fourthRow.findViewById(R.id.details_icon);
                RelativeLayout v2 = fourthRow.findViewById(R.id.detail_item_layout);

                tv2.setText(iotumText);
                iv2.setImageResource(R.drawable.ic_converse);
                v2.setOnClickListener(new DetailsClickListener(this, 5));

                this.fourthRow = fourthRow;

                int fourthRowVisibility = View.VISIBLE;
                // Outside a queue call the row is hidden when no contact phone numbers are loaded,
                // though it is still added to the list.
                if (!isCurrentQueueCall()) {
                    if (PhoneNumber.contactPhoneNumbers == null || PhoneNumber.contactPhoneNumbers.isEmpty()) {
                        fourthRowVisibility = View.GONE;
                    }
                }

                this.fourthRow.setVisibility(fourthRowVisibility);
                contactDetailsList.addView(fourthRow);
                if (callRecord.contact != null) {
                    View separator = new View(getContext());
                    separator.setBackground(getContext().getDrawable(R.color.v_separator));
                    contactDetailsList.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }

            // The convene row is the only row wired to an ActionClickListener with the shared
            // ConferenceHelper instead of a DetailsClickListener.
            if (UserSession.isConveneEnabled(requireContext())) {
                View iotumRow = layoutInflater.inflate(R.layout.details_list_item, container, false);
                TextView iotumText = iotumRow.findViewById(R.id.details_text);
                iotumText.setTextAppearance(R.style.style_for_texts);
                ImageView iotumIcon = iotumRow.findViewById(R.id.details_icon);
                RelativeLayout iotumLayout = iotumRow.findViewById(R.id.detail_item_layout);

                iotumText.setText(getString(R.string.convene));
                iotumIcon.setImageResource(R.drawable.ic_iotum);
                // An alpha of 138 out of 255 dims the icon to roughly 54 % opacity before the tint
                // is applied.
                iotumIcon.setImageAlpha(138);
                iotumIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.iotun_ai_color)));
                ConferenceHelper conferenceHelper = ConferenceHelper.getInstance();
                iotumLayout.setOnClickListener(new ActionClickListener(this, 3, conferenceHelper));
                this.fifthRow = iotumRow;
                contactDetailsList.addView(iotumRow);
                View separator = new View(getContext());
                separator.setBackground(getContext().getDrawable(R.color.v_separator));
                contactDetailsList.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            View lastRow = layoutInflater.inflate(R.layout.details_list_item, container, false);

            TextView last_text = lastRow.findViewById(R.id.details_text);
            last_text.setTextAppearance(R.style.style_for_texts);
            ImageView last_icon = lastRow.findViewById(R.id.details_icon);
            RelativeLayout last_layout = lastRow.findViewById(R.id.detail_item_layout);
            last_text.setText(getString(R.string.delete));
            last_icon.setImageResource(R.drawable.ic_import_contact_08);

            LinphoneActivity linphoneActivity = (LinphoneActivity) getActivity();
            last_layout.setOnClickListener(new DetailsClickListener(this, 0));

            this.lastRow = lastRow;

            contactDetailsList.addView(lastRow);

            // separator after last row
            if (callRecord.contact != null) {
                View separator = new View(getContext());
                separator.setBackground(getContext().getDrawable(R.color.v_separator));
                contactDetailsList.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            //last row over ***********************************************

            if (callRecord.contact == null) {
                if (this.lastRow != null) {
                    this.lastRow.setVisibility(View.GONE);
                }

            } else {
                thirdRow.setVisibility(View.GONE);
                secondRow.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the contact's photo when it has a photo URL and images may be loaded; otherwise it
     * shows a coloured placeholder with the contact's initials. Exceptions here are caught by
     * bindDetails and only printed.
     */
    public final void bindAvatar(View view, Contact contact) {
        avatarView = view.findViewById(R.id.contact_avatar);
        TextView avatarTextView = view.findViewById(R.id.contact_avatar_text);

        boolean contactHasAvatar = !contact.getPhotoUrl().equals("");

        if (contactHasAvatar && ContactUtils.canLoadImages(getContext())) {
            AvatarLoader loader = new AvatarLoader(getContext());
            loader.url = contact.getPhotoUrl();
            loader.placeholder = R.color.contact;
            loader.listener = new ImageLoadListener(this, view, contact, 3);
            loader.imageView = avatarView;
            ContactUtils.loadAvatar(loader);

            // Initials are cleared when a photo is requested, so they do not overlap the loaded
            // image.
            avatarTextView.setText("");
        } else {

            avatarView.setImageResource(R.color.contact);
            avatarTextView.setText(contact.getInitials(getContext()));
        }

    }

    /**
     * The recording and presence badges are shown or hidden together, both following whether the
     * contact is recorded.
     */
    public final void updateBadges(Contact contact) {
        ImageView recordingIndicator = rootView.findViewById(R.id.contact_avatar_recording);
        CircleImageView presenceIndicator = rootView.findViewById(R.id.contact_avatar_presence);

        boolean isRecorded = contact.isRecorded(getContext());

        if (isRecorded) {
            recordingIndicator.setVisibility(View.VISIBLE);
            presenceIndicator.setVisibility(View.VISIBLE);
        } else {
            recordingIndicator.setVisibility(View.GONE);
            presenceIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the queue entry's status to an icon: 0, 1 and 2 each get their own drawable. Any other
     * value, or a failing cast, hides the whole avatar holder.
     */
    public final void bindQueueIcon() {
        try {
            ContactCallEntry cceContact = (ContactCallEntry) callRecord.contact;
            CircleImageView queueIcon = rootView.findViewById(R.id.queuePresence);

            switch (cceContact.queueStatus) {
                case 0:
                    queueIcon.setImageResource(R.drawable.ic_blue_cross);
                    break;

                case 1:
                    queueIcon.setImageResource(R.drawable.ic_caller_green);
                    break;

                case 2:
                    queueIcon.setImageResource(R.drawable.ic_blue_tick);
                    break;

                default:
                    rootView.findViewById(R.id.contact_avatar_holder).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootView.findViewById(R.id.contact_avatar_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a confirmation dialog saying the contact lacks the chosen number type and offering to
     * call the record's number instead. type holds the contact's number and destination holds the
     * type label. Any failure while building or showing it is only printed.
     */
    public final void showNumberDialog(String type, String destination, String contactNumber, Contact contact, int action) {

        try {
            String dialogTitle = getString(R.string.call) + " " + destination.toLowerCase() + " " + getString(R.string.number) + "?";
            String dialogText = getString(R.string.this_contact_doesnt_have) + " " + destination.toLowerCase() + " " + getString(R.string.number) + ", " + DisplayNameFormatter.format(type) + getString(R.string.instead_will_be_called_through) + " " + DisplayNameFormatter.format(contactNumber) + "?";

            dialog = new Dialog(getContext());

            dialog.setContentView(R.layout.custom_whatsapp_dialog);


            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView title = dialog.findViewById(R.id.title);
            TextView body = dialog.findViewById(R.id.text);

            title.setText(dialogTitle);
            body.setText(dialogText);

            TextView dismissButton = dialog.findViewById(R.id.dismiss_btn);
            dismissButton.setOnClickListener(view -> dialog.dismiss());

            TextView remindLaterButton = dialog.findViewById(R.id.yes_btn);
            remindLaterButton.setText(getString(R.string.call));

            // The positive button hands the action, contact and record number to
            // CallNumberClickListener; the dismiss button only closes the dialog.
            remindLaterButton.setOnClickListener(new CallNumberClickListener(this, action, contact, contactNumber));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public final void onResume() {
        super.onResume();

        // The title is cleared and the toolbar refreshed on every resume; errors from the host
        // activity are only printed.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle("");
            ((LinphoneActivity) requireActivity()).updateToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(final String result, final int requestType) {
        // Only request type 2 is handled. The reply is parsed as a ConferenceCall and the room is
        // opened with the user profile's host id and login token key.
        if (requestType == 2) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            TypeToken<ConferenceCall> typeToken = new TypeToken<ConferenceCall>() {
            };
            ConferenceCall conferenceCall = (ConferenceCall) gson.fromJson(result, typeToken.getType());
            UserProfile conferenceUserProfile = CallEventLogger.getUserProfile(requireContext());

            // The room id is the text after the last '/'. For example, "a/b/abc123" gives
            // "abc123", and a URL with no '/' is passed whole because lastIndexOf returns -1.
            String conferenceUrl = conferenceCall.getRoomUrl();
            ConferenceHelper.openConferenceInBrowser(
                    requireContext(),
                    1,
                    conferenceUrl.substring(
                            conferenceUrl.lastIndexOf("/") + 1),
                    conferenceCall.getServiceDomain(),
                    conferenceUserProfile.getHostId().toString(),
                    conferenceUserProfile.getLoginTokenPublicKey()
            );
        }
    }

    @Override
    public final void onFailure(VolleyError volleyError, int requestType) {
        // Failures are only logged with the readable request type name; nothing on screen changes.
        Log.d("CHDetailsFragment", "processVolleyFailure: " + volleyError.getLocalizedMessage() + " requestType : " + StringFormatter.requestTypeName(requestType));
    }

    @Override
    public final void onNetworkResponse(NetworkResponse response, int requestType) {
        // Raw network responses are only logged.
        Log.d("CHDetailsFragment", "processVolleyNetworkResponse: requestType : ".concat(StringFormatter.requestTypeName(requestType)));
    }
}
