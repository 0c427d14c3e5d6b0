/*
 * Routes many unrelated UI callbacks through one class. The kind chosen at construction picks what
 * each interface method does with d, the screen object it was built for. The Runnable, menu,
 * search and Volley roles each switch on kind, and a role that does not apply to a kind returns
 * false, does nothing, or, for run, throws. Kind 15 covers both sides of one exchange: saveContact
 * sends the request with this object as the callbacks, and onResult or onError then handle the
 * reply. Media-post replies (kind 0) and the MFA reply (kind 18) come in through
 * onResponse(String).
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactForm;
import com.lanralin.snapmobileandroid.fragments.tabs.details.PasswordAuthFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsClickListener;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ChatMessage;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.session.ContactCallEntry;
import app.session.UserSession;
import app.settings.BiometricSettingsFragment;
import app.settings.EditUserProfileFragment;
import app.settings.SettingsClickListener;
import callcenter.CallCenterFragment;
import logging.Logger2;

/**
 * One handler object for several small callbacks, picked by kind; {@link #d} is the screen it acts
 * for. Built with one argument it is only a holder of that screen (the contact-details click
 * handler of the bound rows).
 * Kinds: 6 call-center node update, 9 MMS viewer menu, 11 profile save menu, 12 call-type popup,
 * 13 chat-list resume, 15 add-contact save menu (and its request replies), 18 MFA token reply,
 * 19 contact search text.
 */
public final class z_2 implements Runnable, Toolbar.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener,
        SearchView.OnQueryTextListener, Response.Listener<String>, StringCallback, ErrorCallback, ResponseCallback {

    /**
     * Fixed at construction and read by every role method to pick its branch.
     */
    public final int kind;
    /** The screen (fragment, activity or listener) this handler acts for. */
    public final Object d;

    /**
     * A handler built with only a target has kind 0. It then throws in run, handles no menu item
     * or search, and treats a string reply as a media-post reply.
     */
    public z_2(Object target) {
        this(0, target);
    }

    public z_2(int kind, Object target) {
        this.kind = kind;
        this.d = target;
    }

    /** Runnable role: 6 refreshes the call-center queues on a node update, 13 the chat list's call button. */
    @Override
    public void run() {
        // Only kinds 6 and 13 are runnables; any other kind fails loudly instead of doing nothing.
        switch (kind) {
            case 6: {
                CallCenterFragment fragment = (CallCenterFragment) d;
                Context context = fragment.getContext();
                // The context is null once the fragment is detached, and the refresh is then
                // skipped quietly.
                if (context != null && fragment.viewModel != null) {
                    fragment.viewModel.refreshQueues(context);
                }
                break;
            }
            case 13:
                ((ChatAndSMSFragment) d).updateCallFab();
                break;
            default:
                throw new IllegalStateException("z_2 kind " + kind + " is not a Runnable");
        }
    }

    /** Menu role (toolbar or popup menu). */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            // Kind 9 handles only the share item; returning false for other items leaves them to
            // the rest of the menu handling.
            case 9: {
                MMSFullscreenView activity = (MMSFullscreenView) d;
                if (item.getItemId() == R.id.mms_full_screen_share) {
                    activity.shareMedia();
                    return true;
                }
                return false;
            }
            case 11:
                // The item is not checked, so any item of this menu saves the profile.
                saveProfile((EditUserProfileFragment) d);
                return true;
            case 12:
                return selectCallType(((SettingsClickListener) d).owner, item);
            case 15:
                // This returns true even when validation fails, so the menu click counts as
                // consumed; it returns false only when the fragment has no context.
                return saveContact((AddContactFragment) d);
            default:
                return false;
        }
    }

    /** Search role (19): filters the contact picker while typing. */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is treated like typing, so the same filtering runs.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Kinds other than 19 report the text change as unhandled.
        if (kind != 19) {
            return false;
        }
        VoicemailDetailsFragment fragment = ((VoicemailDetailsClickListener) d).fragment;
        // The text is kept on the fragment even while its adapter does not yet exist.
        fragment.searchText = newText;
        if (fragment.contactAdapter != null) {
            fragment.contactAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /** Volley reply role: 0 is the reply to a media message post (d is its context), 18 the MFA token reply. */
    @Override
    public void onResponse(String response) {
        // Kind 0 replies come from media posts. Kind 18 is the MFA reply, and any other kind
        // ignores a string reply.
        if (kind == 0) {
            mediaPosted(response);
            return;
        }
        if (kind == 18) {
            PasswordAuthFragment fragment = (PasswordAuthFragment) d;
            try {
                // A reply that is not valid JSON is logged and shown as a generic error snackbar
                // instead of reaching the MFA handler.
                fragment.handleMfaResponse(new JSONObject(response));
            } catch (Exception e) {
                Logger2.log("MultifactorAuth", "MFA reply is not JSON: " + e.getMessage());
                fragment.showErrorSnackbar(fragment.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * A media message went out: the oldest media message the open conversation still shows as
     * sending is done (the screen hides its progress); a new conversation takes the reply's session.
     */
    private static void mediaPosted(String response) {
        // It stays null when the reply has no session_id or cannot be parsed; the pending message
        // is still completed below.
        String sessionId = null;
        try {
            sessionId = new JSONObject(response).optString("session_id", null);
        } catch (Exception e) {
            Logger2.log("z_2", "Media reply is not JSON: " + e.getMessage());
        }
        // The details fragment, if still attached, takes the reply; only when it is not does the
        // bubble activity get it.
        ChatAndSMSDetailsFragment fragment = ChatAndSMSDetailsFragment.activeFragment;
        if (fragment != null && fragment.isAdded()) {
            // The session id is filled in only when the conversation has none yet (null or empty);
            // an existing id is never overwritten.
            if (sessionId != null && (ChatAndSMSDetailsFragment.conversationId == null || ChatAndSMSDetailsFragment.conversationId.equals(""))) {
                ChatAndSMSDetailsFragment.conversationId = sessionId;
            }
            // Pending messages are completed oldest first. With [m1, m2] queued, one reply
            // completes m1 and leaves [m2]. With none queued, null is passed.
            ChatMessage sent = ChatAndSMSDetailsFragment.pendingMessages.isEmpty() ? null : ChatAndSMSDetailsFragment.pendingMessages.remove(0);
            fragment.onMediaUploaded(sent);
            return;
        }
        ChatAndSmsDetailsBubbleActivity bubble = ChatAndSmsDetailsBubbleActivity.instance;
        if (bubble != null) {
            // The bubble side follows the same rules: it fills an empty session id and completes
            // the oldest pending media message.
            if (sessionId != null && (ChatAndSmsDetailsBubbleActivity.sessionId == null || ChatAndSmsDetailsBubbleActivity.sessionId.equals(""))) {
                ChatAndSmsDetailsBubbleActivity.sessionId = sessionId;
            }
            ArrayList<ChatMessage> pending = ChatAndSmsDetailsBubbleActivity.pendingMediaMessages;
            bubble.handleMessageUpdate(pending.isEmpty() ? null : pending.remove(0));
        }
    }

    /** Reply of the add-contact request (15): back to the previous screen once stored. */
    @Override
    public void onResult(int requestCode, Object extra, String str) {
        // String replies for other kinds do nothing here.
        if (kind == 15) {
            AddContactFragment fragment = (AddContactFragment) d;
            Logger2.log("AddContactFragment", "Contact saved: " + str);
            // The unsaved-changes flag is cleared as soon as the reply arrives, before the host
            // activity is checked.
            AddContactFragment.hasChanges = false;
            // Updating, messaging and navigation happen only when the host is LinphoneActivity;
            // otherwise the reply is just logged.
            if (fragment.getActivity() instanceof LinphoneActivity) {
                LinphoneActivity activity = (LinphoneActivity) fragment.getActivity();
                // the screens showing the contact (a call's details) take the stored one; the
                // contact list is read again
                try {
                    // If parsing fails, only the fragment-result step is skipped; the list
                    // refresh, the message and navigateUp still run.
                    ContactCallEntry saved = ContactCallEntry.fromJson(new JSONObject(str));
                    ContactForm.update(fragment, saved);
                    Bundle result = new Bundle();
                    result.putSerializable("contact", saved);
                    // Listeners on the parent fragment manager receive the stored contact under
                    // key "contact" with request key "contactUpdated".
                    fragment.getParentFragmentManager().setFragmentResult("contactUpdated", result);
                } catch (Exception e) {
                    Logger2.log("AddContactFragment", "Contact reply is not JSON: " + e.getMessage());
                }
                ContactCallEntry.getInstance().refreshContacts(activity, null);
                // The message says edited when ContactForm.contact reports an existing contact,
                // and added otherwise.
                activity.showMessage(0, fragment.getString(ContactForm.contact(fragment) != null
                        ? R.string.info_contact_edited_message : R.string.info_contact_added_message));
                activity.getNavController().navigateUp();
            }
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode, Object extra) {
        // On failure the form stays open with its input and the change flag unchanged; only a
        // generic message is shown.
        if (kind == 15) {
            AddContactFragment fragment = (AddContactFragment) d;
            Logger2.log("AddContactFragment", "Contact save failed: " + volleyError);
            if (fragment.getActivity() instanceof LinphoneActivity) {
                ((LinphoneActivity) fragment.getActivity()).showMessage(0, fragment.getString(R.string.something_went_wrong));
            }
        }
    }

    @Override
    public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
        // Raw network responses are only logged. -1 stands for a null response.
        Logger2.log("z_2", "Response " + (networkResponse != null ? networkResponse.statusCode : -1) + " for kind " + kind);
    }

    /** Sends the edited profile fields as a subscriber update and closes the dialog. */
    private static void saveProfile(EditUserProfileFragment fragment) {
        Context context = fragment.getContext();
        // Without a context nothing is sent and the dialog stays open.
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "subscriber");
        params.put("action", "update");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("first_name", fragment.firstNameEdit.getText().toString().trim());
        params.put("last_name", fragment.lastNameEdit.getText().toString().trim());
        params.put("email", fragment.emailEdit.getText().toString().trim());
        // The phone field's text is sent under the "message" key.
        params.put("message", fragment.phoneEdit.getText().toString().trim());
        // The session shows the saved values from now on (the profile, the display name).
        UserSession session = UserSession.instance;
        session.firstName = params.get("first_name");
        session.lastName = params.get("last_name");
        // The display name joins the two trimmed names with a space, so "Ann" and "" give "Ann "
        // with a trailing space. These session fields change before and regardless of the reply.
        session.displayName = session.firstName + " " + session.lastName;
        session.email = params.get("email");
        session.message = params.get("message");
        // The profile fragment itself receives the reply, and the dialog closes right after
        // sending without waiting for it.
        VolleyUtility.sendRequest(context, UserSession.instance.baseUrl, params, fragment, fragment, fragment);
        fragment.dismiss();
    }

    /** Stores the picked call type (0, 1 or 2) and shows its label on the settings row. */
    private static boolean selectCallType(BiometricSettingsFragment owner, MenuItem item) {
        int mode;
        String label;
        int id = item.getItemId();
        // An item outside these three returns false below, and nothing is stored.
        if (id == R.id.quick_call) {
            mode = 0;
            label = "Ringvale";
        } else if (id == R.id.phone_device) {
            mode = 1;
            label = owner.getString(R.string.phone_device_text);
        } else if (id == R.id.mobile_and_client) {
            mode = 2;
            label = owner.getString(R.string.call_type_dialog_item_mobile_and_client);
        } else {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(owner.requireContext());
        // apply writes the preference asynchronously; the label changes at once.
        preferences.edit().putInt("calltype.enable", mode).apply();
        owner.callTypeText.setText(label);
        return true;
    }

    /**
     * Checks the add-contact form (first and last name are required) and sends the new contact.
     */
    private boolean saveContact(AddContactFragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            return false;
        }
        String firstName = fragment.firstNameField.getText().toString().trim();
        String lastName = fragment.lastNameField.getText().toString().trim();
        // Both names are checked before returning, so both missing-field errors can show at the
        // same time.
        boolean valid = true;
        if (firstName.isEmpty()) {
            markRequired(fragment, fragment.firstNameLayout);
            valid = false;
        }
        if (lastName.isEmpty()) {
            markRequired(fragment, fragment.lastNameLayout);
            valid = false;
        }
        if (!valid) {
            return true;
        }
        StringBuilder emails = new StringBuilder();
        for (int i = 0; i < fragment.emailContainer.getChildCount(); i++) {
            View row = fragment.emailContainer.getChildAt(i);
            EditText input = row.findViewById(R.id.email_input);
            String email = input != null ? input.getText().toString().trim() : "";
            // Extra rows count only when they match EMAIL_ADDRESS; invalid or empty rows are
            // dropped without an error.
            if (!email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                if (emails.length() > 0) {
                    emails.append(',');
                }
                emails.append(email);
            }
        }
        String mainEmail = fragment.emailField.getText().toString().trim();
        if (!mainEmail.isEmpty()) {
            // The main field goes first and is not pattern-checked. With main M and valid rows R1
            // and R2, the value is "M,R1,R2"; with only M it is "M".
            emails.insert(0, emails.length() > 0 ? mainEmail + "," : mainEmail);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "contact");
        params.put("action", "create");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getUser());
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", emails.toString());
        params.put("cell_phone", fragment.numberField.getText().toString().trim());
        params.put("work_phone", fragment.extraField.getText().toString().trim());
        // ContactForm.applyTo gets the map before it is sent, so it can add to or change the
        // request.
        ContactForm.applyTo(fragment, params);
        // This handler is the callbacks, so the reply comes back to onResult or onError here,
        // where it is handled because kind is 15.
        VolleyUtility.sendRequest(context, UserSession.instance.baseUrl, params, this, this, this);
        return true;
    }

    private static void markRequired(AddContactFragment fragment, com.google.android.material.textfield.TextInputLayout layout) {
        // The field shows the required error, and its hint switches to the dark red colour.
        layout.setError(fragment.getString(R.string.required));
        layout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(fragment.requireContext(), R.color.dark_red)));
    }
}
