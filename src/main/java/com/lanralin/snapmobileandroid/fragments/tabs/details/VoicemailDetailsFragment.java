/*
 * Shows one voicemail record passed in the "voicemail" argument, with its sender, length, avatar
 * and action buttons. onCreate reads the record, looks up a matching contact by sender number and
 * builds six VoicemailDetailsClickListener instances with ids 0 to 5; onCreateView fills a data
 * binding and wires those listeners to the buttons, hiding the ones that do not apply to the
 * current folder or settings. The listeners and dialogs read and write this fragment's public
 * fields, and onContactSelected feeds a picked contact back into the search view of the
 * contact-picker dialog.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import adapters.ContactsAdapter;
import app.calls.binding.BaseBinding;
import app.calls.binding.CallDetailBinding;
import com.lanralin.snapmobileandroid.fragments.ImageLoadListener;
import app.calls.VoicemailFragment;
import app.contacts.ContactUtils;
import androidx.lifecycle.ViewModelProvider;
import databinding.BindingLifecycleObserver;
import databinding.BindingListener;
import binding.BindingUtil;
import app.dialogs.BaseActivity;
import app.session.Contact;
import app.session.UserSession;
import app.session.VoicemailRecord;
import app.text.StringFormatter;
import com.google.android.material.transition.MaterialSharedAxis;
import app.viewmodel.DualLiveDataViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactSelectListener;
import com.lanralin.snapmobileandroid.utilities.AvatarLoader;
import com.lanralin.snapmobileandroid.utilities.ContactLookup;
import com.lanralin.snapmobileandroid.utilities.DisplayNameFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

public class VoicemailDetailsFragment extends Fragment implements ContactSelectListener {
    public BaseActivity activity;
    public VoicemailDetailsClickListener callAction;
    public CircleImageView contactImage;
    public VoicemailDetailsClickListener contactAction;
    /**
     * Stays null when ContactLookup finds no contact for the sender number; much of onCreateView
     * branches on this.
     */
    public Contact contact = null;
    public VoicemailDetailsClickListener deleteAction;
    public VoicemailDetailsClickListener forwardAction;
    public LayoutInflater inflater;
    public VoicemailDetailsClickListener messageAction;
    public CircleImageView primaryAvatar;
    public ImageView primaryIcon;
    /**
     * Set by onContactSelected after a contact is picked, and cleared when the picker dialog is
     * reopened.
     */
    public boolean queryPending;
    public VoicemailDetailsClickListener saveAction;
    public SearchView searchView;
    /**
     * Holds the extension of the last picked contact; reset to empty each time the picker opens.
     */
    public String searchText;
    public CircleImageView secondaryAvatar;
    public ImageView secondaryIcon;
    public SharedPreferences preferences;
    public VoicemailRecord voicemail;
    /**
     * Created by the picker dialog in VoicemailDetailsClickListener; ContactSearchDialogListener
     * clears its filter.
     */
    public ContactsAdapter contactAdapter;

    /**
     * Shows or hides the primary avatar and its icon together; both views must have been found in
     * onCreateView first.
     */
    public void setAvatarVisible(boolean visible) {
        if (visible) {
            this.primaryIcon.setVisibility(View.VISIBLE);
            this.primaryAvatar.setVisibility(View.VISIBLE);
            return;
        }
        this.primaryIcon.setVisibility(View.GONE);
        this.primaryAvatar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        this.activity = baseActivity;
        this.inflater = (LayoutInflater) baseActivity.getSystemService("layout_inflater");
        this.preferences = getActivity().getSharedPreferences(getString(R.string.preference_file), 0);
        // A missing record makes the fragment pop itself and return before any listener is
        // created, so onCreateView then returns no view.
        VoicemailRecord voicemailRecord = (VoicemailRecord) getArguments().getSerializable("voicemail");
        this.voicemail = voicemailRecord;
        if (voicemailRecord == null) {
            getActivity().onBackPressed();
            return;
        }
        this.contact = ContactLookup.findContact(voicemailRecord.fromNumber);
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        this.callAction = new VoicemailDetailsClickListener(this, 0);
        this.messageAction = new VoicemailDetailsClickListener(this, 1);
        this.saveAction = new VoicemailDetailsClickListener(this, 2);
        this.forwardAction = new VoicemailDetailsClickListener(this, 3);
        this.contactAction = new VoicemailDetailsClickListener(this, 4);
        this.deleteAction = new VoicemailDetailsClickListener(this, 5);
        // The view model is scoped to the activity, so its loading and error LiveData are shared
        // across that activity, while these observers are tied to this fragment's lifecycle.
        ViewModelProvider callHistoryDao = new ViewModelProvider(requireActivity());
        DualLiveDataViewModel callHistoryViewModel = (DualLiveDataViewModel) callHistoryDao.get(DualLiveDataViewModel.class);
        callHistoryViewModel.loading.observe(this, new VoicemailDetailsObserver(this, 0));
        callHistoryViewModel.error.observe(this, new VoicemailDetailsObserver(this, 1));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.voicemail == null) {
            return null;
        }
        BaseBinding baseBinding = (BaseBinding) BindingUtil.inflate(layoutInflater, R.layout.fragment_voicemail_details, viewGroup);
        CallDetailBinding callDetailBinding = (CallDetailBinding) baseBinding;
        Contact contact = this.contact;
        callDetailBinding.contact = contact;
        // Each binding field is assigned, then its own bit is set in dirtyFlags under the
        // binding's lock (1 voicemail, 2 contact, 4 detail, 0x40 titleSuffix) before invalidateAll
        // and requestRebind.
        synchronized (callDetailBinding) {
            callDetailBinding.dirtyFlags |= 2;
        }
        callDetailBinding.invalidateAll();
        callDetailBinding.requestRebind();
        callDetailBinding.voicemail = this.voicemail;
        synchronized (callDetailBinding) {
            callDetailBinding.dirtyFlags |= 1;
        }
        callDetailBinding.invalidateAll();
        callDetailBinding.requestRebind();
        callDetailBinding.detail = DisplayNameFormatter.format(this.voicemail.fromNumber);
        synchronized (callDetailBinding) {
            callDetailBinding.dirtyFlags |= 4;
        }
        callDetailBinding.invalidateAll();
        callDetailBinding.requestRebind();
        // titleSuffix example: an empty fromName gives a space plus the formatted number; "Jane
        // Doe" passes "Jane", the text before the first space, to StringFormatter.prefix with a
        // space; "Jane" gives " Jane"; a one-character name leaves the suffix empty.
        String str = "";
        if ("".equals(this.voicemail.fromName)) {
            str = " " + DisplayNameFormatter.format(this.voicemail.fromNumber);
        } else if (this.voicemail.fromName.length() > 1) {
            if (this.voicemail.fromName.contains(" ") && this.voicemail.fromName.length() >= this.voicemail.fromName.indexOf(" ") + 1) {
                str = StringFormatter.prefix(" ", this.voicemail.fromName.substring(0, this.voicemail.fromName.indexOf(" ")));
            } else {
                str = " " + this.voicemail.fromName;
            }
        }
        callDetailBinding.titleSuffix = str;
        synchronized (callDetailBinding) {
            callDetailBinding.dirtyFlags |= 0x40;
        }
        callDetailBinding.invalidateAll();
        callDetailBinding.requestRebind();
        View view = baseBinding.root;
        // This warning is logged on every view creation, because the fragment itself, not its view
        // lifecycle, becomes the binding's LifecycleOwner below.
        Log.w("DataBinding", "Setting the fragment as the LifecycleOwner might cause memory leaks because views lives shorter than the Fragment. Consider using Fragment's view lifecycle");
        LifecycleOwner lifecycleOwner = baseBinding.lifecycleOwner;
        // When the owner changes, the observer is moved off the old owner's lifecycle and added to
        // this fragment's, and is created on first use.
        if (lifecycleOwner != this) {
            if (lifecycleOwner != null) {
                lifecycleOwner.getLifecycle().removeObserver(baseBinding.lifecycleListener);
            }
            baseBinding.lifecycleOwner = this;
            if (baseBinding.lifecycleListener == null) {
                baseBinding.lifecycleListener = new BindingLifecycleObserver(baseBinding);
            }
            getLifecycle().addObserver(baseBinding.lifecycleListener);
            for (BindingListener bindingListener : baseBinding.listeners) {
            }
        }
        TextView textView = (TextView) view.findViewById(R.id.detail_name);
        TextView textView2 = (TextView) view.findViewById(R.id.detail_number);
        TextView textView3 = (TextView) view.findViewById(R.id.spacer);
        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshNavigation();
        ((LinphoneActivity) requireActivity()).refreshActionButtons();
        // The name view is shown when the record has initials; the avatar branches below may hide
        // it again.
        if (!"".equals(this.voicemail.initials())) {
            textView.setVisibility(View.VISIBLE);
        }
        // The middle-dot separator is set only when there is a contact or the number view already
        // has text.
        if (this.contact != null) {
            textView3.setText("\u00B7");
        } else if (!textView2.getText().toString().equals("")) {
            textView3.setText("\u00B7");
        }
        CircleImageView circleImageView = this.contactImage = (CircleImageView) view.findViewById(R.id.avatar);
        // Avatar choice, in order: a non-empty photo URL with contacts permission loads the image
        // and hides the name; else a contact display name is shown over the default colour; else a
        // missing or empty fromName hides the name and shows the phone icon; else the name stays
        // visible.
        if (this.contact != null && this.contact.getPhotoUrl() != null && !this.contact.getPhotoUrl().equals("") && ContactUtils.hasPermission(getContext())) {
            textView.setVisibility(View.GONE);
            AvatarLoader avatarLoader = new AvatarLoader(getContext());
            avatarLoader.url = this.contact.getPhotoUrl();
            avatarLoader.placeholder = R.color.default_avatar;
            avatarLoader.listener = new ImageLoadListener(this, 2, textView);
            avatarLoader.imageView = circleImageView;
            ContactUtils.loadAvatar(avatarLoader);
        } else if (this.contact != null && this.contact.getDisplayName(getContext()) != null && !this.contact.getDisplayName(getContext()).equals("")) {
            textView.setVisibility(View.VISIBLE);
            circleImageView.setImageResource(R.color.default_avatar);
            textView.setText(this.contact.getDisplayName(getContext()));
        } else if (this.voicemail.fromName == null || this.voicemail.fromName.equals("") || this.voicemail.fromName.length() <= 0) {
            textView.setVisibility(View.GONE);
            circleImageView.setImageResource(R.drawable.phone_svg);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        // Duration is whole seconds shown as m:ss, e.g. "125" gives minutes 125 / 60 = 2 and
        // seconds 125 % 60 = 5, which goes through zeroPad because it is under 10; an empty or
        // null duration shows 0:00.
        if (this.voicemail.duration != null && !this.voicemail.duration.equals("")) {
            int parseInt = Integer.parseInt(this.voicemail.duration);
            int i = parseInt % 60;
            String zeroPad = i < 10 ? StringFormatter.zeroPad("0", i) : Integer.toString(i);
            baseBinding.setSubtitle((parseInt / 60) + ":" + zeroPad);
        } else {
            baseBinding.setSubtitle("0:00");
        }
        ((RelativeLayout) view.findViewById(R.id.callAction)).setOnClickListener(this.callAction);
        View findViewById = (RelativeLayout) view.findViewById(R.id.messageAction);
        findViewById.setOnClickListener(this.messageAction);
        // The message button is hidden when chat is disabled for the user, though its listener
        // stays attached.
        if (!UserSession.isChatEnabled(getContext())) {
            findViewById.setVisibility(View.GONE);
        }
        ((RelativeLayout) view.findViewById(R.id.saveAction)).setOnClickListener(this.saveAction);
        // vmail/save is the folder name the save action assigns, so a record already there gets
        // resetShowExtra on the binding.
        if (VoicemailFragment.getFolderName().equals("vmail/save")) {
            baseBinding.resetShowExtra();
        }
        View findViewById2 = (RelativeLayout) view.findViewById(R.id.forwardAction);
        findViewById2.setOnClickListener(this.forwardAction);
        // Forwarding is hidden when the session flag unusedFlagU is set or the
        // PORTAL_USERS_VMAIL_HIDE_FORWARD config is true, which defaults to false.
        if (UserSession.instance.unusedFlagU || UserSession.getBoolConfig(requireContext(), "PORTAL_USERS_VMAIL_HIDE_FORWARD", false)) {
            findViewById2.setVisibility(View.GONE);
        }
        View findViewById3 = (RelativeLayout) view.findViewById(R.id.contactAction);
        this.secondaryAvatar = (CircleImageView) view.findViewById(R.id.avatar_secondary);
        this.secondaryIcon = (ImageView) view.findViewById(R.id.contact_icon_secondary);
        this.primaryAvatar = (CircleImageView) view.findViewById(R.id.avatar_primary);
        this.primaryIcon = (ImageView) view.findViewById(R.id.contact_icon_primary);
        // The contact button and both avatars are shown only for a found contact, so
        // VoicemailDetailsClickListener case 4 is never reached with a null contact from this
        // screen.
        if (this.contact != null) {
            findViewById3.setOnClickListener(this.contactAction);
            findViewById3.setVisibility(View.VISIBLE);
            Log.d("VoicemailDetailsFragment", "onCreateView: getExtension : " + this.contact.getExtension());
            this.secondaryAvatar.setImageResource(this.contact.getAvatarResId());
            setAvatarVisible(true);
        } else {
            findViewById3.setVisibility(View.GONE);
            this.secondaryAvatar.setVisibility(View.GONE);
            this.secondaryIcon.setVisibility(View.GONE);
            setAvatarVisible(false);
        }
        View findViewById4 = (RelativeLayout) view.findViewById(R.id.deleteAction);
        findViewById4.setOnClickListener(this.deleteAction);
        // Delete is hidden in the trash folder, the folder a delete moves records into.
        if (VoicemailFragment.getFolderName().equals("trash")) {
            findViewById4.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onResume() {
        // Refreshes the activity's toolbar, navigation and action buttons again on each return, as
        // onCreateView does.
        super.onResume();
        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshNavigation();
        ((LinphoneActivity) requireActivity()).refreshActionButtons();
    }

    /**
     * Fills the picker's search view with the contact's extension and submits it, hides the search
     * view and marks a query as pending; searchView must already exist, which it does only after
     * the picker dialog has been opened.
     */
    @Override
    public void onContactSelected(Contact contact) {
        String extension = contact.getExtension();
        this.searchText = extension;
        this.searchView.setQuery(extension, true);
        this.searchView.setVisibility(View.GONE);
        this.queryPending = true;
    }
}
