/*
 * Routes a handful of small UI callbacks by the integer kind chosen at construction. Toolbar menu
 * clicks go through a switch on kind to per-screen handlers. Volley errors only change the screen
 * for the MFA kind, and fragment results are only logged. The conversation and video-meeting
 * handlers work on state held in other classes' static fields:
 * VideoMeetingDetailsFragment.instance, the bubble activity's session fields, and
 * ChatAndSMSDetailsFragment.conversationId. Built with an Application, the object instead wraps
 * the QueueRepository, so j and l cast target to that type.
 */
package com.google.gson.internal;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;

import app.callcenter.QueueRepository;
import app.conference.ConferenceHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.PasswordAuthFragment;
import com.lanralin.snapmobileandroid.objects.ChatSession;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import api.ApiClient;
import app.chat.ChatBackgroundTask;
import app.chat.ChatDialogClickListener;
import app.chat.ChatDialogListener;
import app.dialogs.DialogBuilder;
import app.session.UserSession;
import network.RequestOptions;

import conference.UserProfile;

import logging.Logger2;

import org.linphone.LinphoneActivity;

import videomodels.VideoMeeting;

/**
 * One handler object for several small callbacks, picked by kind.
 * Toolbar menus: 2 chat bubble, 7 answering rule, 8 greetings, 11 voicemail, 25 video meeting
 * details (delete, edit). Fragment result: 9 call history "contactUpdated". Request error: 13 MFA
 * token. Built as (application, 14) it is the call-queue list of the call-center screens: j loads
 * it and l gives it as LiveData (the shared app.callcenter.QueueRepository); {@link #k} is the
 * shared instance.
 */
public final class f_2 implements Toolbar.OnMenuItemClickListener, FragmentResultListener, Response.ErrorListener {
    public static f_2 k;

    /**
     * Picks the branch in every callback; a kind with no case falls through to logging and reports
     * the event as unhandled.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, because each branch casts it; a mismatched pair throws
     * ClassCastException only when the callback fires.
     */
    public final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Stores the application's QueueRepository as target, which j and l depend on; calling them on
     * an object made by the other constructor with any other target throws ClassCastException.
     */
    public f_2(Application application, int kind) {
        this.kind = kind;
        this.target = QueueRepository.getInstance(application);
    }

    /**
     * Loads the call queues (kind 14); without force a loaded list is kept.
     */
    public final void j(Context context, boolean force) {
        ((QueueRepository) target).load(context, force);
    }

    /**
     * The call queues as LiveData (kind 14).
     */
    public final LiveData l() {
        // Observers get the list the repository publishes, so they see the queues only after j has
        // loaded them.
        return ((QueueRepository) target).getQueues();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returning false tells the Toolbar the item was not consumed, so it can be handled
        // elsewhere.
        switch (kind) {
            case 2:
                return onConversationMenu(target, item);
            case 7:
                return app.settings.SettingsMenus.onRuleMenu((app.settings.AnsweringRuleInfoFragment) target, item);
            case 8:
                return app.settings.SettingsMenus.onGreetingsMenu((app.settings.GreetingsFragment) target, item);
            case 11:
                return app.settings.SettingsMenus.onVoicemailMenu((app.calls.VoicemailFragment) target, item);
            case 25:
                return onMeetingMenu((LinphoneActivity) target, item);
            default:
                // Kinds without a menu case are logged and left unhandled.
                Logger2.debug("f_2", "No menu handler for kind " + kind);
                return false;
        }
    }

    /**
     * Owner actions of the open video meeting: delete removes it and leaves the details screen;
     * edit opens the meeting schedule page of the video service in the browser.
     */
    private static boolean onMeetingMenu(LinphoneActivity activity, MenuItem item) {
        // Reads the details screen through its static instance rather than the activity, so
        // nothing is consumed when no details screen is alive or its meeting has not loaded yet.
        VideoMeetingDetailsFragment fragment = VideoMeetingDetailsFragment.instance;
        if (fragment == null || fragment.meeting == null) {
            return false;
        }
        VideoMeeting meeting = fragment.meeting;
        // The delete is handed to the view model's repository before the back press, so the
        // removal is started even though the screen closes right away.
        if (item.getItemId() == 2131362419) {
            fragment.viewModel.repository.deleteMeeting(meeting);
            activity.onBackPressed();
            return true;
        }
        if (item.getItemId() == 2131362332) {
            UserProfile profile = com.lanralin.snapmobileandroid.utilities.CallEventLogger.getUserProfile(activity);
            // A missing profile or host id becomes an empty string, and a missing profile also
            // gives an empty key, so the browser page still opens without them.
            String hostId = profile != null && profile.getHostId() != null ? profile.getHostId().toString() : "";
            String key = profile != null ? profile.getLoginTokenPublicKey() : "";
            ConferenceHelper.openConferenceInBrowser(activity, 2, meeting.meetingId, meeting.domain, hostId, key);
            return true;
        }
        return false;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // No kind handles fragment results here; the key is logged so an unexpected result can be
        // traced.
        Logger2.debug("f_2", "No fragment result handler for kind " + kind + ", key " + requestKey);
    }

    /**
     * Menu of an open conversation (kind 2): the chat bubble's toolbar menu, or the in-app
     * conversation screen's when the main activity hands its items here. Mute/unmute, rename,
     * delete (one-to-one) or leave (group), add or view participants, add the number as a contact,
     * and write a message.
     */
    private static boolean onConversationMenu(Object target, MenuItem item) {
        int id = item.getItemId();
        // Handles the bubble activity's items; every matched id ends at the shared return true,
        // and unknown ids return false.
        if (target instanceof ChatAndSmsDetailsBubbleActivity) {
            ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) target;
            if (id == R.id.toggle_mute || id == R.id.toggle_mute_cli) {
                // Both mute ids share one toggle, and the boolean is true only for the cli
                // variant.
                ChatAndSmsDetailsBubbleActivity.toggleMute(activity, id == R.id.toggle_mute_cli);
            } else if (id == R.id.delete_chat) {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(activity.isGroupChat ? R.string.leave_conversation : R.string.delete);
                builder.setMessage(activity.getString(activity.isGroupChat ? R.string.leave_conversation_confirm : R.string.delete_conversation_confirm));
                // 1 deletes the conversation, any other id above 5 leaves it.
                builder.setPositiveButton(R.string.ok, new ChatDialogClickListener(activity, activity.isGroupChat ? 6 : 1));
                builder.setNegativeButton(R.string.permission_dialog_cancel, new ChatDialogClickListener(activity, 0));
                builder.show();
            } else if (id == R.id.rename_chat) {
                // The rename field is prefilled with the current session name, so pressing OK
                // without edits keeps the same name.
                EditText input = new EditText(activity);
                input.setHint(R.string.conversation_name_hint);
                input.setText(activity.sessionName);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(R.string.rename_conversation);
                builder.setCustomView(input);
                builder.setPositiveButton(R.string.ok, new ChatDialogListener(activity, input, 0));
                builder.setNegativeButton(R.string.permission_dialog_cancel, new ChatDialogClickListener(activity, 0));
                builder.show();
            } else if (id == R.id.add_participant) {
                activity.openAddParticipant();
            } else if (id == R.id.view_participants) {
                // The participant list is shown by the main activity, which reads starting_screen,
                // participants and id from the extras.
                Intent intent = new Intent(activity, LinphoneActivity.class);
                intent.putExtra("starting_screen", "view_participants");
                intent.putExtra("participants", ChatAndSmsDetailsBubbleActivity.getOtherParticipants());
                intent.putExtra("id", ChatAndSmsDetailsBubbleActivity.sessionId);
                // With SINGLE_TOP, an existing LinphoneActivity already at the top receives the
                // intent instead of a new instance being stacked over the bubble.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                activity.startActivity(intent);
            } else if (id == R.id.send_message) {
                showKeyboard(activity.inputText);
            } else if (id == R.id.add_a_contact) {
                addContact(activity, ChatAndSmsDetailsBubbleActivity.contactNumber);
            } else {
                return false;
            }
            return true;
        }
        // Handles the in-app conversation screen, which also accepts the main activity's own ids
        // (chat_mute, chat_*, shell_*) besides the bubble's.
        if (target instanceof ChatAndSMSDetailsFragment) {
            ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) target;
            LinphoneActivity activity = (LinphoneActivity) fragment.requireActivity();
            if (id == R.id.toggle_mute || id == R.id.toggle_mute_cli || id == R.id.chat_mute) {
                // The flag is flipped locally, mirrored into the view model when one exists,
                // reported to the activity, and then saved off the main thread by background task
                // 1.
                fragment.notificationsEnabled = !fragment.notificationsEnabled;
                if (fragment.viewModel != null) {
                    fragment.viewModel.notificationsEnabled = fragment.notificationsEnabled;
                }
                activity.setConversationInfo(fragment.fromUid, fragment.notificationsEnabled, fragment.isGroup);
                LinphoneActivity.chatExecutor.submit(new ChatBackgroundTask(1, fragment, fragment.notificationsEnabled));
            } else if (id == R.id.delete_chat || id == R.id.shell_chat_delete || id == R.id.shell_group_leave) {
                // The action, session id and user agent are read now on the UI thread, so the
                // background request uses the values at click time.
                String action = fragment.isGroup ? "leave" : "delete";
                String sessionId = ChatAndSMSDetailsFragment.conversationId;
                String userAgent = VolleyUtility.buildUserAgent(activity);
                // The server call runs on the chat executor, and its response or failure is only
                // logged; the UI does not wait for it.
                LinphoneActivity.chatExecutor.submit(() -> {
                    String data = "object=messagesession&action=" + action + "&domain=" + UserSession.getDomain()
                            + "&user=" + UserSession.getUser() + "&session_id=" + sessionId;
                    try {
                        Logger2.log("ChatAndSMSDetailsFrag", "Session " + action + " response: "
                                + ApiClient.sendRequest(UserSession.instance.baseUrl, data, new RequestOptions(-1, 4), 12000, 40000, true, userAgent));
                    } catch (Exception e) {
                        Logger2.warn("ChatAndSMSDetailsFrag", "Session " + action + " failed: " + e.getMessage());
                    }
                });
                // The local session is removed and the screen navigates up at once, whatever the
                // server later answers.
                ChatSession.remove(sessionId);
                activity.getNavController().navigateUp();
            } else if (id == R.id.rename_chat || id == R.id.shell_group_rename) {
                EditText input = new EditText(activity);
                input.setHint(R.string.conversation_name_hint);
                input.setText(fragment.sessionName);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setTitle(R.string.rename_conversation);
                builder.setCustomView(input);
                builder.setPositiveButton(R.string.ok, new ChatDialogListener(fragment, input, 2));
                builder.setNegativeButton(R.string.permission_dialog_cancel, null);
                builder.show();
            } else if (id == R.id.add_participant || id == R.id.chat_add_participant) {
                // Adding and viewing participants share one navigation method and differ only in
                // the destination id.
                fragment.navigateAddParticipants(R.id.add_participant_fragment);
            } else if (id == R.id.view_participants || id == R.id.chat_participants) {
                fragment.navigateAddParticipants(R.id.view_participants_fragment);
            } else if (id == R.id.send_message) {
                showKeyboard(fragment.messageInput);
            } else if (id == R.id.add_a_contact) {
                addContact(activity, ChatAndSMSDetailsFragment.contactNumber);
            } else {
                return false;
            }
            return true;
        }
        // Any other target type leaves the item unhandled.
        return false;
    }

    private static void showKeyboard(EditText input) {
        // A screen whose input field was never bound just ignores the item.
        if (input == null) {
            return;
        }
        // Focus comes first because the input method shows the keyboard for the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Opens the system screen that saves a new contact with the number. */
    private static void addContact(Context context, String number) {
        // ACTION_INSERT on the contacts URI opens the new-contact form, with the number prefilled
        // through the PHONE extra.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        try {
            // Without an app for this intent, startActivity throws; the catch logs it so the menu
            // click does not crash.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.warn("f_2", "No contacts app: " + e.getMessage());
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Only kind 13 changes the screen; every kind logs the error below.
        if (kind == 13) {
            onMfaError((PasswordAuthFragment) target);
        }
        // A null error is logged as "null" instead of failing.
        Logger2.warn("f_2", "Request error for kind " + kind + ": " + (error != null ? error.getMessage() : null));
    }

    /** The MFA code was refused (kind 13): the form shows again, the typed code kept, with a message. */
    private static void onMfaError(PasswordAuthFragment fragment) {
        // A detached fragment has no context, so its views and getString cannot be used; the error
        // is then ignored.
        if (fragment.getContext() == null) {
            return;
        }
        // Only visibility changes, so the code stays in the form fields when the form is shown
        // again.
        fragment.progressContainer.setVisibility(View.GONE);
        fragment.formContainer.setVisibility(View.VISIBLE);
        fragment.showErrorSnackbar(fragment.getString(R.string.login_failed));
    }
}
