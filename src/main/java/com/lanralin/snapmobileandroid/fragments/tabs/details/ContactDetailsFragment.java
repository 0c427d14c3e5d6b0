/*
 * Shows one contact's detail sheet and keeps it current after the contact is edited on the device.
 * onCreate resolves the contact from the fragment arguments and publishes it to the
 * activity-scoped StatusViewModel. onCreateView builds one ContactActionsBinding row for each
 * non-empty field and places it in a section container. The add*Row helpers share the
 * isPrimaryShown, isPhoneNumbersShown and isAddressShown flags, so only the first row added to a
 * section gets the type icon and divider. When isContactChanged is set, onResume re-reads numbers
 * and emails from the device contacts provider and rebuilds the primary and phone-number sections
 * if the contact now differs from the view model; if the contact is in the global list, it also
 * replaces that entry there and queues a ContactTask. Of the network callbacks, only a type 2
 * response does anything: it opens a conference room in a browser.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.z_2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactItem;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.linphone.LinphoneActivity;

import binding.BindingUtil;
import conference.ConferenceCall;
import conference.UserProfile;
import app.calls.AppState;
import androidx.lifecycle.ViewModelProvider;
import app.dao.ContactPresenter;
import app.calls.binding.ContactActionsBinding;
import app.dialogs.ClickAction;
import logging.Logger2;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.session.UserSession;
import network.RequestCallback;
import com.lanralin.snapmobileandroid.fragments.ViewCreatedObserver;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import app.text.StringFormatter;
import callcenter.CallStateObserver;
import app.conference.ConferenceHelper;
import tasks.ContactTask;
import com.google.android.material.transition.MaterialSharedAxis;
import app.viewmodel.DualLiveDataViewModel;
import app.viewmodel.StatusViewModel;

/**
 * Implements RequestCallback so network requests can report back here; onNetworkResponse and
 * onFailure only log.
 */
public class ContactDetailsFragment extends Fragment implements RequestCallback {

   /**
    * Activity-scoped StatusViewModel, so fragments of the same activity see the same instance.
    * onResume compares its liveData with the reread contact to decide whether anything changed.
    */
   public StatusViewModel viewModel;
   public SharedPreferences preferences;

   /**
    * Both containers are captured in onCreateView so that onResume can clear and refill them after
    * an edit.
    */
   public LinearLayout phoneNumbersContainer;
   public LinearLayout primaryContainer;
   public View rootView;
   /**
    * Binding of the name row, kept so onResume can relabel it with the updated display name.
    */
   public ContactActionsBinding lastItemBinding;

   /**
    * Built in onCreate with this fragment and handed to the row bindings; the title row is built
    * without it.
    */
   public z_2 clickHandler;

   /**
    * Each of these holds the most recent row built for its field. The loops for phone numbers and
    * extras overwrite phoneNumberItem and extraItem on every pass, so only the last row of each
    * stays referenced.
    */
   public ContactItem primaryPhoneItem;
   public ContactItem secondaryPhoneItem;
   public ContactItem emailItem;
   public ContactItem companyItem;
   public ContactItem phoneNumberItem;
   public ContactItem addressItem;
   public ContactItem noteItem;
   public ContactItem extraItem;
   public ContactItem titleItem;
   public ContactItem nameItem;
   public ContactItem idItem;

   public Contact contact;

   public ViewGroup container;
   public LayoutInflater inflater;

   /**
    * Collects the rows built by addLabeledFields.
    */
   public final ArrayList<ContactItem> detailItems = new ArrayList<>();

   /**
    * Set in onCreate as the inverse of isPhoneContact. Editable contacts get the favorite fab and
    * may get the id row; phone contacts get the address, note, extras and title sections instead.
    */
   public boolean isEditable;
   public boolean isPhoneContact = false;

   /**
    * Per-section flags: a row added while its flag is false takes the type icon and divider, then
    * sets the flag. onResume resets the primary and phone-number flags.
    */
   public boolean isPrimaryShown = false;
   public boolean isPhoneNumbersShown = false;
   public boolean isAddressShown = false;
   /**
    * Checked at the start of onResume and cleared before the reread, so one change triggers
    * exactly one refresh.
    */
   public boolean isContactChanged = false;   //re-read the phone contact on the next resume

   public FloatingActionButton fab;
   /**
    * Assigned at the end of onCreateView from ConferenceHelper.getInstance().
    */
   public ConferenceHelper sipManager;
   /**
    * Used as the CONTACT_ID selection argument for both provider queries in onResume; it starts at
    * -1.
    */
   public long phoneContactId = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Taken from requireActivity(), so this is the same StatusViewModel instance the
        // activity's other fragments use.
        viewModel = new ViewModelProvider(requireActivity()).get(StatusViewModel.class);
        preferences = getActivity().getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);

        Contact rawContact;

        // Requires arguments holding "is_phone_contact" and "contact". Bundle.getBoolean returns
        // false for a missing key, so a missing flag makes the contact be read as a
        // ContactCallEntry.
        isPhoneContact = getArguments().getBoolean("is_phone_contact");
        isEditable = !isPhoneContact;

        if (isPhoneContact) {
            // The passed contact is used only as a key. The loaded PhoneContact.contacts entry
            // with an equal display name replaces it.
            Contact requested = (Contact) getArguments().getSerializable("contact");
            rawContact = null;
            try {
                //get contact from contact list names rather than using id's to retrive phone contact
                for (Contact c : PhoneContact.contacts) {
                    // The first match wins: with two entries named "Alex Kim", the earlier one in
                    // the list is shown.
                    if (c.getDisplayName(getContext()).equals(requested.getDisplayName(getContext()))) {
                        rawContact = (PhoneContact) c;
                        break;
                    }
                }
                // If no name matches, the serialized contact from the arguments is used directly.
                if (rawContact == null)
                    rawContact = (PhoneContact) requested;
            } catch (Exception e) {
                e.printStackTrace();
                rawContact = (PhoneContact) requested;
            }
        }
        else
            rawContact = (ContactCallEntry) getArguments().getSerializable("contact");

        this.contact = rawContact;

        // Without a contact, the fragment shows an error and leaves. It returns before the view
        // model update and the click handler setup, so later code must not assume those ran.
        if (contact == null) {
            // no contact was passed to the fragment
            if (getActivity() != null)
                ((LinphoneActivity)getActivity()).showMessage(0, getString(R.string.activity_started_without_contact_error));
            getActivity().onBackPressed();
            return;
        }

        // Publishes the resolved contact so observers of liveData, including the one added in
        // onViewCreated, show it.
        viewModel.update(contact);

        //set on ui interaction listener
        clickHandler = new z_2(this);

        setTransitions();

        ((LinphoneActivity) requireActivity()).setActionBarTitle(contact.getDisplayName(getContext()));

        viewModel.update(contact);
        // This local variable shadows the field, which stays the StatusViewModel. Its loading and
        // error streams are observed for the fragment's lifetime with CallStateObserver codes 0
        // and 1.
        DualLiveDataViewModel viewModel = new ViewModelProvider(requireActivity()).get(DualLiveDataViewModel.class);
        viewModel.loading.observe(this, new CallStateObserver(this,0));
        viewModel.error.observe(this, new CallStateObserver(this,1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Stored because the helpers called later, such as addPrimarySectionRow, inflate rows
      // against this container without being passed one.
      this.container = container;
      this.inflater = inflater;

      rootView = inflater.inflate(R.layout.contact_details_fragment, container, false);

      primaryContainer = rootView.findViewById(R.id.primary_items);

      phoneNumbersContainer = rootView.findViewById(R.id.phone_numbers);

      LinearLayout addressContainer = rootView.findViewById(R.id.address_items);

      LinearLayout extraContainer = rootView.findViewById(R.id.extra_items);

      LinearLayout titleContainer = rootView.findViewById(R.id.title_items);

      LinearLayout idContainer = rootView.findViewById(R.id.id_items);

      //setup action bar
      refreshActionBar();
      //setup fab options
      fab = ((LinphoneActivity) requireActivity()).findViewById(R.id.fab);
      // The fab is the activity's shared view, so this fragment must set its visibility itself;
      // onPause hides it again.
      if (isEditable) {
         fab.setVisibility(View.VISIBLE);
         fab.bringToFront();
      } else {
         fab.setVisibility(View.GONE);
      }
      if (contact != null) {
         // The star icon reflects isFavorite: filled for favorites, gray otherwise.
         if (contact.isFavorite) {
            fab.setImageResource(R.drawable.star_24);
         } else {
            fab.setImageResource(R.drawable.star_gray_24);
         }
      } else {
         fab.setVisibility(View.GONE);
      }
      fab.setOnClickListener(new ClickAction(16, this));

      // Rows go into primaryContainer in this order: primary phone, secondary phone, email,
      // company, labeled numbers. Only the exact empty string skips a row.
      if (contact != null) {

         if (!"".equals(contact.getPrimaryPhone())) {
            addPrimaryPhoneRow(inflater);
         }

         if (!"".equals(contact.getSecondaryPhone())) {
            addSecondaryPhoneRow(inflater);
         }

         if (!"".equals(contact.getEmail())) {
            addEmailRow(inflater);
         }

         if (!"".equals(contact.getCompany())) {
            addCompanyRow(inflater);
         }

         //Add labeled_phone Fields if exists
         if (contact != null) {
            if (!contact.labeledPhones.isEmpty()) {
               addLabeledFields(inflater);
            }
         }

         //add phone numbers for contacts
         if (contact.phoneNumbers != null && contact.phoneNumbers.size() > 0) {
            addPhoneNumbers(inflater);
         }

         // The PhoneContact casts below hold because isEditable is false only when onCreate stored
         // a PhoneContact.
         if (!isEditable) {

            // The address and note rows share the address header and container. Whichever of them
            // is added first takes the icon through isAddressShown.
            if (!"".equals(((PhoneContact) contact).getAddress())) {
               addressItem = new ContactItem();
               ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
               itemBinding.setClickHandler(clickHandler);
               addressItem.showPhoto = true;
               addressItem.type = 2;
               if (!isAddressShown) {
                  isAddressShown = true;
                  rootView.findViewById(R.id.address_header).setVisibility(View.VISIBLE);

                  addressItem.showTypeIcon = true;
                  addressItem.showDivider = true;
                  addressItem.iconRes = (R.drawable.address_24);
               }

               addressItem.number = (((PhoneContact) contact).getAddress());
               addressItem.label = (getResources().getString(R.string.address));
               itemBinding.setItem(addressItem);
               addressContainer.addView(itemBinding.d);
            }

            // If the address row already set isAddressShown, the note row gets no icon or divider.
            if (!"".equals(((PhoneContact) contact).getNote())) {
               noteItem = new ContactItem();
               ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
               itemBinding.setClickHandler(clickHandler);

               noteItem.type = 2;

               if (!isAddressShown) {
                  isAddressShown = true;
                  rootView.findViewById(R.id.address_header).setVisibility(View.VISIBLE);
                  noteItem.showTypeIcon = true;
                  noteItem.showDivider = true;
                  noteItem.iconRes = (R.drawable.address_24);
               }
               noteItem.number = (((PhoneContact) contact).getNote());
               noteItem.label = (getResources().getString(R.string.note));

               itemBinding.setItem(noteItem);
               addressContainer.addView(itemBinding.d);
            }

            // One row per extra value. The header visibility is set again on every pass, which has
            // no further effect.
            if (((PhoneContact) contact).extras != null && ((PhoneContact) contact).extras.size() > 0) {
               for (int i = 0; i < ((PhoneContact) contact).extras.size(); i++) {
                  rootView.findViewById(R.id.extras_header).setVisibility(View.VISIBLE);
                  extraItem = new ContactItem();
                  ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
                  itemBinding.setClickHandler(clickHandler);
                  extraItem.showPhoto = true;
                  extraItem.type = 3;

                  extraItem.number = ((PhoneContact) contact).extras.get(i);
                  extraItem.label = (getResources().getString(R.string.extra));

                  itemBinding.setItem(extraItem);
                  extraContainer.addView(itemBinding.d);
               }
            }

            // Title row: if the title label is empty, the generic title string is used as the
            // label. This row gets no click handler.
            if (!"".equals(((PhoneContact) contact).getTitle())) {
               rootView.findViewById(R.id.title_header).setVisibility(View.VISIBLE);
               titleItem = new ContactItem();
               ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);

               titleItem.number = ((PhoneContact) contact).getTitle();

               if (!"".equals(((PhoneContact) contact).getTitleLabel()))
                  titleItem.label = (((PhoneContact) contact).getTitleLabel());
               else
                  titleItem.label = (getResources().getString(R.string.title));

               itemBinding.setItem(titleItem);
               titleContainer.addView(itemBinding.d);
            }

         }

         //add title for name
         nameItem = new ContactItem();
         ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);

         // Kept so onResume can relabel this row after an edit.
         lastItemBinding = itemBinding;
         itemBinding.setClickHandler(clickHandler);
         nameItem.showPhoto = true;
         nameItem.type = 4;

        //show name container
         rootView.findViewById(R.id.title_header).setVisibility(View.VISIBLE);

         nameItem.showTypeIcon = true;
         nameItem.showDivider = true;
         nameItem.iconRes = R.drawable.ic_account_box;

         nameItem.number = (getResources().getString(R.string.name));
         nameItem.label = (contact.getDisplayName(getContext()));

         itemBinding.setItem(nameItem);
         titleContainer.addView(itemBinding.d);

         // Only editable contacts whose phoneType is -1 get the id row. addPrimaryPhoneRow treats
         // a negative phoneType as having no call type.
         if (isEditable && contact.phoneType == -1) {

            idItem = new ContactItem();
            ContactActionsBinding itemBinding3 = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);

            itemBinding3.setClickHandler(clickHandler);
            idItem.showPhoto = true;
            idItem.type = 5;

            //show id container
            rootView.findViewById(R.id.id_header).setVisibility(View.VISIBLE);
            idItem.showTypeIcon = true;
            idItem.showDivider = true;
            idItem.iconRes = R.drawable.contact_address;
            idItem.number = (getResources().getString(R.string.contact_id));
            idItem.label = (contact.getDisplayName(getContext()));
            itemBinding3.setItem(idItem);
            idContainer.addView(itemBinding3.d);
         }
      }

        // Return the fragment view
      sipManager = ConferenceHelper.getInstance();

      return rootView;
   }

    @Override
    public final void onPause() {
      // Hides the shared fab so other screens don't show it; onResume shows it again for editable
      // contacts.
      super.onPause();

      if (fab != null)
         fab.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {

      Logger2.log("ContactDetailsFragment","onResume: ");

      //detect if contact is already added in any of the lists
      int e1 = AppState.instance.phoneContacts.contains(contact) ? AppState.instance.phoneContacts.indexOf(contact) : -1;
      int e2 = AppState.instance.allContacts.contains(contact) ? AppState.instance.allContacts.indexOf(contact) : -1;
      int e3 = PhoneContact.contacts.contains(contact) ? PhoneContact.contacts.indexOf(contact) : -1;

      Logger2.log("ContactDetailsFragment", "[SMA-1011] Contact exists in phone contacts list" + e1);
      Logger2.log("ContactDetailsFragment", "[SMA-1011] Contact exists in all contacts list" + e2);
      Logger2.log("ContactDetailsFragment", "[SMA-1011] Contact exists in global phone contacts list" + e3);

      if (isContactChanged) {
         isContactChanged = false;

         AppState state = AppState.instance;

        //detect if contact is already added in any of the lists
        int exists = PhoneContact.contacts.contains(contact) ? PhoneContact.contacts.indexOf(contact) : -1;

        Logger2.log("ContactDetailsFragment", "Contact exists in global phone contacts list" + exists);

        ArrayList<String> emails;

        StringBuilder builder2;

        String id = Long.toString(phoneContactId);
        String[] selectionArgs = {id};

        ContentResolver contentResolver = ((LinphoneActivity) requireActivity()).getContentResolver();

        ArrayList<String> output = new ArrayList<>();
        String labeledRawFields = "";

        String createdPhoneNumber = "";
        String secondaryNumber = "";
        String homePhone = "";
        String otherPrimary = "";

        // Reads every phone row for the contact id. The display name is taken once, from the first
        // row.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
          String contactName;

          contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

          // Name split on single spaces: "Ana Maria Lopez" gives first name "Ana" and last name
          // "Maria", and the third word is dropped. A one-word name leaves the last name
          // unchanged.
          contact.setFirstName(contactName.split(" ")[0]);
          if (contactName.split(" ").length > 1)
             contact.setLastName(contactName.split(" ")[1]);

          do {

             String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
             String phoneTypeLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
             int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

             Logger2.log("ContactDetailsFragment", "retrievePhoneContactInfo: Phone Number: " + phoneNumber + " Label: " + phoneTypeLabel + " Type: " + phoneType);

             // Rows with a null or empty number are skipped entirely.
             if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 0) {

                // HOME goes to homePhone, WORK to the secondary number and MOBILE to the primary
                // number; a later row of the same type overwrites an earlier one. The other listed
                // types become "label:number" entries. Unlisted types, such as main, are dropped.
                switch (phoneType) {
                   // A custom type uses the provider's LABEL column. A null label produces
                   // "null:number", which addLabeledFields shows with the generic phone label.
                   case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                      output.add(phoneTypeLabel + ":" + phoneNumber);
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                      homePhone = phoneNumber;
                      break;
                   // Clearing otherPrimary keeps a second MOBILE row from adding the OTHER number
                   // twice. A second MOBILE row replaces the primary number.
                   case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                      if (!otherPrimary.equals(""))
                         output.add(getString(R.string.other) + ":" + otherPrimary);
                      otherPrimary = "";
                      createdPhoneNumber = phoneNumber;
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                      secondaryNumber = phoneNumber;
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                      output.add(getString(R.string.fax_work) + ":" + phoneNumber);
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                      output.add(getString(R.string.fax_home) + ":" + phoneNumber);
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                      output.add(getString(R.string.pager) + ":" + phoneNumber);
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                      // OTHER fills the primary slot only while it is still empty. If OTHER is
                      // read before MOBILE, the later MOBILE takes the primary slot and the OTHER
                      // number moves to the labeled list.
                      if (createdPhoneNumber.equals("")) {
                         createdPhoneNumber = phoneNumber;
                         otherPrimary = phoneNumber;
                      } else
                         output.add(getString(R.string.other) + ":" + phoneNumber);
                      break;
                   case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                      output.add(getString(R.string.callback) + ":" + phoneNumber);
                      break;
                }
             }
          } while (cursor.moveToNext());
        }
        //end querying phone numbers

        if (cursor != null) cursor.close();

        //START USERS MULTIPLE EMAIL ADDRESSES
        emails = new ArrayList<>();
        // Declared outside the try so the cursor can still be closed after an exception.
        Cursor cursor2 = null;
        try {
          // Email rows come from the Data table, filtered by contact id and the email MIME type
          // and sorted by display name. If an exception occurs, the emails read so far are kept.
          cursor2 = contentResolver.query(ContactsContract.Data.CONTENT_URI,
             null,
             ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'", new String[]{
                String.valueOf(id)}, ContactsContract.Data.DISPLAY_NAME + " ASC");

          while (cursor2 != null && cursor2.moveToNext()) {
             emails.add(cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        if (cursor2 != null)
           cursor2.close();
        //END USERS MULTIPLE EMAIL ADDRESSES

        if (!output.isEmpty()) {
          // Joins the entries with a trailing ';'. For example, entries "Pager:111" and
          // "Other:222" become "Pager:111;Other:222;", the format addLabeledFields splits.
          builder2 = new StringBuilder();
          for (int i = 0; i < output.size(); i++) {
             builder2.append(output.get(i)).append(";");
          }
          labeledRawFields = builder2.toString();
        }

        // The setters run even with empty strings, so a number removed on the device clears the
        // field and its row is skipped in the rebuild.
        contact.setHomePhone(homePhone);
        contact.setPrimaryPhone(createdPhoneNumber);
        contact.setSecondaryPhone(secondaryNumber);

        // Only a PhoneContact takes the new labeled numbers and has phoneNumbers replaced by the
        // email list.
        if (contact instanceof PhoneContact) {

           // An empty result clears labeledPhones, so removed labeled numbers lose their rows.
           if (labeledRawFields != null)
              contact.labeledPhones = labeledRawFields;

           contact.phoneNumbers = emails;
        }

        // The contact differs from what the view model last held only if the device edit changed
        // it; nothing is rebuilt otherwise.
        boolean phoneContactUpdated = !viewModel.liveData.equals(contact);

        Logger2.log("ContactDetailsFragment", "[SMA-1011] Has Phone contact been edited ::" + phoneContactUpdated + ":::::" + viewModel.liveData.equals(contact));

        // Republishes only on change, so liveData observers are not re-triggered for nothing.
        if (viewModel != null && phoneContactUpdated) {
           viewModel.update(contact);
        }

        if (phoneContactUpdated) {

           // lastItemBinding is null if onCreateView never built the name row.
           if (lastItemBinding != null) {
              nameItem.label = contact.getDisplayName(getContext());
              lastItemBinding.setItem(nameItem);
           }

           // Clears the section and resets its flag so the first rebuilt row takes the icon again.
           if (phoneNumbersContainer != null) {
              phoneNumbersContainer.removeAllViews();
              isPhoneNumbersShown = false;
              if (contact.phoneNumbers != null && contact.phoneNumbers.size() > 0) {
                 addPhoneNumbers(getLayoutInflater());
              }
           }

           // addPrimaryPhoneRow is called without the empty check here because it checks the
           // primary phone itself.
           if (primaryContainer != null) {
              isPrimaryShown = false;
              primaryContainer.removeAllViews();
              if (contact != null) {
                 addPrimaryPhoneRow(getLayoutInflater());
                 if (!"".equals(contact.getSecondaryPhone())) {
                    addSecondaryPhoneRow(getLayoutInflater());
                 }

                 if (!"".equals(contact.getEmail())) {
                    addEmailRow(getLayoutInflater());
                 }

                 if (!"".equals(contact.getCompany())) {
                    addCompanyRow(getLayoutInflater());
                 }

                 //Add labeled_phone Fields if exists
                 if (contact != null) {
                    if (!contact.labeledPhones.isEmpty()) {
                       addLabeledFields(getLayoutInflater());
                    }
                 }

              }
           }

           // The write-back happens only when the contact was found in the global list before the
           // reread.
           if (state != null && exists >= 0) {

              //update the value if exists
              PhoneContact.contacts.set(exists, contact);

              if (state.dependencies != null && contact instanceof PhoneContact) {
                 PhoneContact phoneContact = (PhoneContact) contact;
                 Log.d("ContactFragment", "phoneContactUpdatedExternally: \ngetFirstName : " + contact.getFirstName() + " email : " + String.valueOf(contact.phoneNumbers) + " id : " + phoneContact.id);
                 ContactPresenter presenter = state.dependencies.contactPresenter;
                 // Hands the updated PhoneContact to a ContactTask with the presenter and code 0,
                 // queued on the activity's shared executor.
                 LinphoneActivity.executor.execute(new ContactTask(presenter, phoneContact, 0));
              }
           }

           Toast.makeText(getContext(), R.string.info_contact_edited_message, Toast.LENGTH_SHORT).show();
        }
      }

      // Runs on every resume, refreshed or not, so the title and menu match this contact after
      // returning from another screen.
      refreshActionBar();

      // Resetting the flags means the next rows added to these sections start a fresh section and
      // take the icon.
      isPhoneNumbersShown = false;
      isPrimaryShown = false;

      if (isEditable) {
         fab.setVisibility(View.VISIBLE);
         fab.bringToFront();
      } else {
         fab.setVisibility(View.GONE);
      }

      super.onResume();
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {

      // Observes with the view's lifecycle owner, so the observer is dropped when the view is
      // destroyed while the fragment lives on.
      viewModel.liveData.observe(this.getViewLifecycleOwner(), new ViewCreatedObserver(this,2));

   }

    /** A call was placed from a row of the contact's sheet: the shared fab goes away. */
    public final void onCallRequested() {
      // fab is null until onCreateView has run.
      if (fab != null)
         fab.setVisibility(View.GONE);
   }

    public final void setTransitions() {
      // Axis 0 is MaterialSharedAxis.X. Entering moves forward; returning uses the backward
      // direction.
      setEnterTransition(new MaterialSharedAxis(0, true));
      setReturnTransition(new MaterialSharedAxis(0, false));
   }

    @Override
    public final void onResponse(String result, int requestType) {

      // Only request type 2 is handled; other successful responses are ignored.
      if (requestType == 2) {

         Gson gson = new Gson();
         Type type = new TypeToken<ConferenceCall>() {
         }.getType();
         // Parses the body into a ConferenceCall with Gson, through a TypeToken.
         ConferenceCall dm = (ConferenceCall) gson.fromJson(result, type);

         UserProfile mUserKeyProfile = CallEventLogger.getUserProfile(requireContext());

         Context ctx = requireContext();

         String roomUrl = dm.getRoomUrl();
         // The room id is the last path segment: a URL ending in "/rooms/abc123" gives "abc123". A
         // URL with no slash gives the whole string, because lastIndexOf returns -1.
         String roomId = roomUrl.substring(roomUrl.lastIndexOf("/") + 1);
         String confHostPrefix = dm.getServiceDomain();
         // The host id and login public key come from the stored user profile and are passed along
         // to open the room.
         String hostId = mUserKeyProfile.getHostId().toString();

         String publicKey = mUserKeyProfile.getLoginTokenPublicKey();

         ConferenceHelper.openConferenceInBrowser(ctx, 1, roomId, confHostPrefix, hostId, publicKey);
      }

    }

    @Override
    public final void onNetworkResponse(NetworkResponse result, int requestType) {

      // Only logs. The response object is serialized with Gson for the log line.
      Log.d("ContactDetailsFragment", "processNetworkResponse: \nrequestType : " + StringFormatter.requestTypeName(requestType) + "\nresponse : " + new Gson().toJson(result));
   }

    @Override
    public final void onFailure(VolleyError error, int requestType) {

      // Only logs the request type name and the error message; the user is not told.
      Log.d("ContactDetailsFragment", "processFailureResponse: \nrequestType : " + StringFormatter.requestTypeName(requestType) + "\nerror : " + error.getLocalizedMessage());
   }

    // adds one row of the primary section: 0 primary phone, 1 secondary phone, 2 email, 3 company
    public final void addPrimarySectionRow(int row) {
      // Unlike addPrimaryPhoneRow, case 0 appends instead of inserting at position 0, takes the
      // icon only while the section is still unmarked, and sets no call type or callable flags.
      switch (row) {
         case 0:
            if (!"".equals(contact.getPrimaryPhone())) {
               ContactActionsBinding itemBinding = BindingUtil.inflate(getLayoutInflater(), R.layout.contact_actions_binding, container);

               primaryPhoneItem = new ContactItem();
               itemBinding.setClickHandler(clickHandler);

               primaryPhoneItem.showWeb = true;
               if (UserSession.isChatEnabled(getContext())) {
                  primaryPhoneItem.showEdit = true;
               }
               if (!isPrimaryShown) {
                  isPrimaryShown = true;
                  primaryPhoneItem.showTypeIcon = true;
                  primaryPhoneItem.showDivider = true;
                  primaryPhoneItem.iconRes = R.drawable.primary_contact;
               }
               primaryPhoneItem.number = DisplayNameFormatter.format(contact.getPrimaryPhone());
               primaryPhoneItem.label = getResources().getString(R.string.primary_phone);

               itemBinding.setItem(primaryPhoneItem);
               primaryContainer.addView(itemBinding.d);
            }
            break;
         case 1:
            if (!"".equals(contact.getSecondaryPhone())) {
               addSecondaryPhoneRow(getLayoutInflater());
            }
            break;
         case 2:
            if (!"".equals(contact.getEmail())) {
               addEmailRow(getLayoutInflater());
            }
            break;
         case 3:
            if (!"".equals(contact.getCompany())) {
               addCompanyRow(getLayoutInflater());
            }
            break;
         default:
            break;
      }
   }

    /**
     * Always marks the primary section and gives this row the icon. Any view already at position 0
     * is removed before the new row is inserted there, so calling it again replaces the first row
     * instead of stacking.
     */
    public final void addPrimaryPhoneRow(LayoutInflater inflater) {
      //Add primary phones if exists
      if (!"".equals(contact.getPrimaryPhone())) {

         ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
         itemBinding.setClickHandler(clickHandler);

         primaryPhoneItem = new ContactItem();
         primaryPhoneItem.showWeb = true;
         if (UserSession.isChatEnabled(getContext())) {
            primaryPhoneItem.showEdit = true;
         }

          isPrimaryShown = true;
          primaryPhoneItem.showTypeIcon = true;
          primaryPhoneItem.showDivider = true; //show divider
          primaryPhoneItem.iconRes = R.drawable.primary_contact;

          primaryPhoneItem.number = DisplayNameFormatter.format(contact.getPrimaryPhone());
          primaryPhoneItem.label = getResources().getString(R.string.primary_phone);

          Contact refinedContact = contact;
          // phoneType maps to colorType as 0→0 and 2→2; any other non-negative type, such as 1 or
          // 5, maps to 1. A negative phoneType leaves the row without call type or name.
          if (refinedContact.phoneType >= 0) {
             switch (refinedContact.phoneType) {
                case 0:
                   primaryPhoneItem.colorType = 0;
                   break;
                case 2:
                   primaryPhoneItem.colorType = 2;
                   break;
                default:
                   primaryPhoneItem.colorType = 1;
             }
             primaryPhoneItem.hasCallType = true;
             primaryPhoneItem.showName = true;
          }

          // Callable contacts get a row marked callable, with the callable control shown.
          if (refinedContact.isCallable(getContext())) {
             primaryPhoneItem.isCallable = true;
             primaryPhoneItem.showCallable = true;
          }

          itemBinding.setItem(primaryPhoneItem);

          if (primaryContainer.getChildCount() > 0)
             primaryContainer.removeViewAt(0);

          primaryContainer.addView(itemBinding.d, 0);

      }
   }

    /**
     * Has no empty check of its own; callers skip it when the company is the empty string. The
     * value is formatted by DisplayNameFormatter like the phone numbers.
     */
    public final void addCompanyRow(LayoutInflater inflater) {
      //Add company if exists
      ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
      itemBinding.setClickHandler(clickHandler);

      companyItem = new ContactItem();
      companyItem.showWeb = true;
      if (UserSession.isChatEnabled(getContext())) {
         companyItem.showEdit = true;
      }
      if (!isPrimaryShown) {
         isPrimaryShown = true;
         companyItem.showTypeIcon = true;
         companyItem.showDivider = true; //show divider
         companyItem.iconRes = R.drawable.primary_contact;
      }
      companyItem.number = DisplayNameFormatter.format(contact.getCompany());
      companyItem.label = getResources().getString(R.string.company);

      itemBinding.setItem(companyItem);

      primaryContainer.addView(itemBinding.d);
   }

    /**
     * Has no empty check of its own; callers skip it when the secondary phone is the empty string.
     */
    public final void addSecondaryPhoneRow(LayoutInflater inflater) {
      //Add secondaryPhone if exists
      ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
      itemBinding.setClickHandler(clickHandler);

      secondaryPhoneItem = new ContactItem();
      secondaryPhoneItem.showWeb = true;
      if (UserSession.isChatEnabled(getContext())) {
         secondaryPhoneItem.showEdit = true;
      }
      if (!isPrimaryShown) {
         isPrimaryShown = true;
         secondaryPhoneItem.showTypeIcon = true;
         secondaryPhoneItem.showDivider = true;
         secondaryPhoneItem.iconRes = R.drawable.primary_contact;
      }
      secondaryPhoneItem.number = DisplayNameFormatter.format(contact.getSecondaryPhone());
      secondaryPhoneItem.label = getResources().getString(R.string.secondary_phone);

      itemBinding.setItem(secondaryPhoneItem);
      primaryContainer.addView(itemBinding.d);
   }

    public final void refreshActionBar() {
      // Failures here, such as a missing action bar, are printed and ignored, so hiding the
      // spinner below still runs.
      try {
         ((LinphoneActivity) requireActivity()).getSupportActionBar().show();
         ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(DisplayNameFormatter.format(contact.getDisplayName(getContext())));
         ((LinphoneActivity) requireActivity()).refreshMenu();
         ((LinphoneActivity) requireActivity()).updateUi();
      } catch (Exception e) {
         e.printStackTrace();
      }

      //setup spinner
      CustomSpinner profileSpinner = requireActivity().findViewById(R.id.toolbarSpinner);
      if (profileSpinner != null)
         profileSpinner.setVisibility(View.GONE);
   }

    public final void addLabeledFields(LayoutInflater inflater) {

       ArrayList<String> secondaryPhones;
       // Expects "label:number" entries separated by ';'. For example, "Pager:111;null:222;" gives
       // a Pager row for 111 and a generic phone row for 222.
       secondaryPhones = new ArrayList<>(Arrays.asList(contact.labeledPhones.split(";")));

       for (String phoneString : secondaryPhones) {
          if (phoneString.equals(""))
             continue;

          // The split is at the first colon, so "Work:12:34" gives the label "Work" and the number
          // "12:34". A non-empty entry with no colon makes substring throw.
          String phoneLabel = phoneString.substring(0, phoneString.indexOf(":"));
          String phone = phoneString.substring(phoneString.indexOf(":") + 1);

          // Entries with an empty number are skipped, so "Pager:" adds no row.
          if (phone.equals(""))
             continue;

          if (phoneLabel.equals("") || phoneLabel.equals("null"))
             phoneLabel = getString(R.string.phone);

          ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
          itemBinding.setClickHandler(clickHandler);
          ContactItem secondaryItem = new ContactItem();
          secondaryItem.showWeb = true;
          if (UserSession.isChatEnabled(getContext())) {
             secondaryItem.showEdit = true;
          }
          if (!isPrimaryShown) {
             isPrimaryShown = true;
             secondaryItem.showTypeIcon = true;
             secondaryItem.showDivider = true; //show divider
             secondaryItem.iconRes = R.drawable.primary_contact;
          }

          secondaryItem.number = DisplayNameFormatter.format(phone);
          secondaryItem.label = phoneLabel;
          itemBinding.setItem(secondaryItem);
          // Besides being shown, each labeled row is recorded in detailItems.
          detailItems.add(secondaryItem);
          primaryContainer.addView(itemBinding.d);
       }
   }

    /**
     * One row per entry. Each pass sets the header visibility, so the last entry decides it: for a
     * non-empty first entry and an empty second one, the header ends INVISIBLE, still taking up
     * its space.
     */
    public final void addPhoneNumbers(LayoutInflater inflater) {
      for (int i = 0; i < contact.phoneNumbers.size(); i++) {
         ContactActionsBinding itemBinding3 = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);
         phoneNumberItem = new ContactItem();
         itemBinding3.setClickHandler(clickHandler);

         phoneNumberItem.type = 1;
         phoneNumberItem.showPhoto = true;

         itemBinding3.setClickHandler(clickHandler);
         if (!isPhoneNumbersShown) {
            isPhoneNumbersShown = true;

            phoneNumberItem.showTypeIcon = true;
            phoneNumberItem.showDivider = true;
            phoneNumberItem.iconRes = R.drawable.phone_number;
         }

         // An empty entry still adds a row, but with its content hidden.
         if (contact.phoneNumbers.get(i).equals("")) {

            phoneNumberItem.showContent = false;

            rootView.findViewById(R.id.number_header).setVisibility(View.INVISIBLE);
         } else {
            rootView.findViewById(R.id.number_header).setVisibility(View.VISIBLE);

            phoneNumberItem.number = (contact.phoneNumbers.get(i));
            phoneNumberItem.label = (getResources().getString(R.string.phone_number));
         }

         itemBinding3.setItem(phoneNumberItem);
         phoneNumbersContainer.addView(itemBinding3.d);
      }
   }

    /**
     * Has no empty check of its own; callers skip it when the email is the empty string.
     */
    public final void addEmailRow(LayoutInflater inflater) {
      //Add email if exists
      ContactActionsBinding itemBinding = BindingUtil.inflate(inflater, R.layout.contact_actions_binding, container);

      emailItem = new ContactItem();
      itemBinding.setClickHandler(clickHandler);

      emailItem.showWeb = true;
      if (UserSession.isChatEnabled(getContext())) {
         emailItem.showEdit = true;
      }
      if (!isPrimaryShown) {
         isPrimaryShown = true;
         emailItem.showTypeIcon = true;
         emailItem.showDivider = true; //show divider
         emailItem.iconRes = R.drawable.primary_contact;
      }
      emailItem.number = DisplayNameFormatter.format(contact.getEmail());
      emailItem.label = getResources().getString(R.string.email_address);

      itemBinding.setItem(emailItem);
      primaryContainer.addView(itemBinding.d);
   }
}
