package app.calls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import app.dao.ContactPresenter;
import app.session.Contact;
import app.session.ContactCallEntry;
import app.session.PhoneContact;
import app.viewmodel.ContactListViewModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.linphone.LinphoneActivity;

/**
 * The contacts tab, and the UI state the screens share through it: the tab shown, the contacts
 * filter of the toolbar spinner, first launch and login states. The list shows the server
 * contacts and the device contacts; a row opens the contact's details.
 */
public class AppState extends Fragment {
    /** The contacts tab shown last (also reached as current). */
    public static AppState instance;
    public static AppState current;
    /** Selected position of the main tabs / of the contacts filter spinner. */
    public static int currentTab = 1;
    public static int contactsSpinnerPosition;
    /** 1 after a logout, until the next login. */
    public static int firstLaunch;
    /** 1 once the session was ended by the server. */
    public static int loginState;

    /** The server contacts the tab lists. */
    public ArrayList callEntries = ContactCallEntry.callEntries;
    /** The contacts the list shows now (after the filter). */
    public ArrayList callList = new ArrayList<>();
    public ArrayList phoneContacts = PhoneContact.contacts;
    public ArrayList allContacts = new ArrayList<>();
    public Dependencies dependencies;
    private RecyclerView list;
    private TextView emptyView;

    /** What the contact screens need to save a device contact. */
    public static final class Dependencies {
        public final ContactPresenter contactPresenter;

        public Dependencies(ContactPresenter contactPresenter) {
            this.contactPresenter = contactPresenter;
        }
    }

    public AppState() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_tab, container, false);
        list = view.findViewById(R.id.contacts_tab_list);
        emptyView = view.findViewById(R.id.contacts_tab_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Rows());
        ContactListViewModel viewModel = new ViewModelProvider(requireActivity()).get(ContactListViewModel.class);
        dependencies = new Dependencies(viewModel.repository);
        // The pager makes the tab at start: its lists serve other screens (the voicemail forward
        // picker) before it is first shown.
        current = this;
        // The device's address book, when the user allowed it: read in the background, then listed.
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_CONTACTS)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            viewModel.phoneContacts.observe(getViewLifecycleOwner(), contacts -> refresh());
            LinphoneActivity.executor.submit(new app.chat.TaskRunnable(viewModel, 14, requireActivity()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        current = this;
        refresh();
    }

    /** Rebuilds the list from the contact lists and the spinner filter (0 all, 1 company, 2 device). */
    public final void refresh() {
        allContacts = new ArrayList<>();
        allContacts.addAll(ContactCallEntry.callEntries);
        allContacts.addAll(PhoneContact.contacts);
        ArrayList shown;
        if (contactsSpinnerPosition == 1) {
            shown = new ArrayList<>(ContactCallEntry.callEntries);
        } else if (contactsSpinnerPosition == 2) {
            shown = new ArrayList<>(PhoneContact.contacts);
        } else {
            shown = new ArrayList<>(allContacts);
        }
        shown.sort(new ContactComparator(1, true));
        callList = shown;
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the details of a contact. */
    public final void openContact(Contact contact) {
        Bundle args = new Bundle();
        args.putBoolean("is_phone_contact", contact instanceof PhoneContact);
        args.putSerializable("contact", (Serializable) contact);
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).getNavController().navigate(R.id.contact_details_fragment, args);
        }
    }

    private final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_row, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Contact contact = (Contact) callList.get(position);
            ((TextView) holder.itemView.findViewById(R.id.contact_row_initials)).setText(contact.getInitials(getContext()));
            ((TextView) holder.itemView.findViewById(R.id.contact_row_name)).setText(contact.getDisplayName(getContext()));
            ((TextView) holder.itemView.findViewById(R.id.contact_row_number)).setText(DisplayNameFormatter.format(contact.getNumber()));
            holder.itemView.setOnClickListener(v -> openContact(contact));
        }

        @Override
        public int getItemCount() {
            return callList.size();
        }
    }
}
