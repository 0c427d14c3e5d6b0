/*
 * ActionClickListener is one View.OnClickListener that covers many unrelated buttons, and its kind
 * field picks the action to run when the view is clicked. target and payload hold whatever objects
 * that action needs, such as the screen, dialog, record or wrapped listener. Most branches are
 * short: they navigate with a Bundle argument, dismiss a dialog, or start a background delete. The
 * default branch performs a full logout. It disconnects the socket, resets login flags and tokens,
 * queues table clears, signs out of the Google or Office account, deletes the messaging token,
 * cancels open dialogs and turns off SIP registration. Last, it posts a DelayedLogout to run 600
 * ms later.
 */
package app.snackbar;

import app.calls.AppState;
import app.calls.CallHistoryFragment;
import app.calls.VoicemailFragment;
import callcenter.CallCenterFragment;
import tasks.CacheClearTask;
import app.conference.ConferenceHelper;
import config.AppConfigManager;
import com.google.android.gms.tasks.Tasks;
import app.dao.CallHistoryDao;
import app.dao.ContactPresenter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.listeners.LinphoneManager;
import app.listeners.LogoutCallback;
import app.listeners.OfficeSignOutCallback;
import logout.DelayedLogout;
import app.meetings.ui.MeetingListFragment;
import app.session.CallListCache;
import app.session.CallRecord;
import app.session.UserSession;
import app.session.VoicemailRecord;
import com.google.android.gms.common.api.Scope;
import io.socket.client.Socket;
import com.google.android.gms.tasks.Task;
import app.viewmodel.CallHistoryViewModel;
import app.viewmodel.VoicemailViewModel;
import app.adapters.VoicemailAdapter;
import work.WorkManagerHelper;
import workutils.TokenRefreshRequest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import app.dao.ClearTableTask;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.z_2;
import com.google.gson.internal.e_2;
import com.microsoft.identity.client.PublicClientApplication;
import app.calls.binding.CallHistoryBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDeleteAction;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsAction;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsClickListener;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import app.belneno.VoicemailHelper;
import androidx.fragment.app.Fragment;
import videomodels.MeetingParticipant;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Objects;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

// Shared click listener; kind selects which action runs on target with payload.
public final class ActionClickListener implements View.OnClickListener {

    /**
     * kind picks the branch: 0 to 6 and 8, 9, 10, 13 are explicit and any other value (7) runs the
     * logout branch.
     * target and payload must have the types that branch casts to, or onClick throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The two constructors take the same three values in a different order, and both store them
     * the same way.
     */
    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /** Call history row (kind 10): the record, then the row's card view. */
    public ActionClickListener(Object target, Object payload, int kind) {
        // The swapped parameter order only changes which overload a caller matches; the call is
        // forwarded to the main constructor.
        this(target, kind, payload);
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                SnackbarView view = (SnackbarView) target;
                View.OnClickListener listener = (View.OnClickListener) payload;
                // The caller's own listener runs first, and only then is the snackbar dismissed
                // with 1, so the dismissal follows whatever the action did.
                listener.onClick(v);
                view.dispatchDismiss(1);
                break;
            }
            case 1: {
                CallCenterFragment fragment = (CallCenterFragment) target;
                String newURL = (String) payload;
                CallCenterFragment callCenterFragment = CallCenterFragment.instance;
                fragment.updateStatusIcons(false);
                // The URL carried in payload is passed to the view model together with the
                // fragment's context, after the status icons are updated with false and before the
                // sheet is closed.
                fragment.viewModel.setAgentStatus(8, fragment.requireContext(), newURL);
                fragment.dismissSheet();
                break;
            }
            case 2: {
                // This type check lets kind 2 serve two targets. For the bubble activity, payload
                // is never read and the branch ends after closing the preview.
                if (target instanceof ChatAndSmsDetailsBubbleActivity) {
                    // Close button of the chat bubble's media preview sheet.
                    ((ChatAndSmsDetailsBubbleActivity) target).previewDialog.dismiss();
                    break;
                }
                VoicemailAdapter adapter = (VoicemailAdapter) target;
                VoicemailRecord record = (VoicemailRecord) payload;
                Bundle args = new Bundle();
                // The record goes under the key "voicemail", so the destination screen reads it
                // from its arguments. VoicemailRecord must be Serializable for this call to
                // compile.
                args.putSerializable("voicemail", record);
                ((LinphoneActivity) adapter.activity).getNavController().navigate(2131362980, args);
                break;
            }
            case 3: {
                CallHistoryDetailsFragment fragment = (CallHistoryDetailsFragment) target;
                ConferenceHelper conferenceHelper = (ConferenceHelper) payload;
                CallRecord callRecord = CallHistoryDetailsFragment.callRecord;
                ArrayList arrayList = new ArrayList();
                // The conference is built from a one-element list holding the number of the static
                // call record, so this needs CallHistoryDetailsFragment.callRecord to be set
                // first, or the line throws NullPointerException.
                arrayList.add(CallHistoryDetailsFragment.callRecord.number);
                Context context = fragment.requireContext();
                ConferenceHelper.createConference(context, arrayList, fragment);
                break;
            }
            case 4: {
                e_2 holder = (e_2) target;
                // The contact action runs on a new thread. The button is hidden and the dialog
                // closed right away, without waiting for that thread to finish.
                new Thread(new ContactDetailsAction(holder, 0)).start();
                ((CallHistoryBinding) holder.d).deleteButton.setVisibility(View.GONE);
                ((Dialog) payload).dismiss();
                break;
            }
            case 5: {
                z_2 holder = (z_2) target;
                new Thread(new ContactDeleteAction(holder, 0)).start();
                ((ContactDetailsFragment) holder.d).fab.setVisibility(View.GONE);
                ((Dialog) payload).dismiss();
                Bundle result = new Bundle();
                // The "contactDeleted" result is posted to the parent fragment manager before
                // navigateUp. That way, a listener registered under that key receives it when the
                // previous screen comes back.
                result.putBoolean("contactDeleted", true);
                ((ContactDetailsFragment) holder.d).getParentFragmentManager().setFragmentResult("contactDeleted", result);
                NavHostFragment.findNavController((ContactDetailsFragment) holder.d).navigateUp();
                break;
            }
            case 6: {
                MeetingListFragment fragment = (MeetingListFragment) target;
                BottomSheetDialog dialog = (BottomSheetDialog) payload;
                int defaultTab = MeetingListFragment.defaultTab;
                // The text is copied first, then the bottom sheet passed as payload is closed.
                fragment.copyToClipboard();
                dialog.dismiss();
                break;
            }
            case 8: {
                // Close button of the conversation screen's media preview sheet.
                ((ChatAndSMSDetailsFragment) target).bottomSheet.dismiss();
                break;
            }
            case 9: {
                // OK of the voicemail forward dialog: the voicemail goes to the picked or typed user.
                VoicemailDetailsFragment fragment = ((VoicemailDetailsClickListener) target).fragment;
                String user = fragment.searchText;
                // A null or blank entry, for example "   ", shows the search view and leaves the
                // dialog open so the user can pick someone. Nothing is forwarded.
                if (user == null || user.trim().isEmpty()) {
                    fragment.searchView.setVisibility(View.VISIBLE);
                    break;
                }
                // The trimmed name is used, so " bob " is forwarded as "bob". The folder comes
                // from VoicemailFragment's static getFolderName.
                VoicemailHelper.getInstance().forwardVoicemail(fragment.getContext(), fragment.voicemail, user.trim(), VoicemailFragment.getFolderName());
                ((Dialog) payload).dismiss();
                ((LinphoneActivity) fragment.requireActivity()).showMessage(0, fragment.getString(R.string.voicemail_forwarded));
                break;
            }
            case 10: {
                // Call history row: its details screen.
                Bundle args = new Bundle();
                // The record is target here and the card view is payload, which is the reverse of
                // most other kinds.
                args.putSerializable("call_history", (CallRecord) target);
                View card = (View) payload;
                ((LinphoneActivity) card.getContext()).getNavController().navigate(R.id.call_history_details_fragment, args);
                break;
            }
            case 13: {
                // Meeting participant row: the participant's name and details.
                MeetingParticipant participant = (MeetingParticipant) payload;
                Fragment fragment = (Fragment) target;
                // If the fragment is detached or hosted by another activity, the click does
                // nothing.
                if (fragment.getActivity() instanceof LinphoneActivity) {
                    // With displayName "Alice" and detail "Host", the message reads "Alice ·
                    // Host". A null or empty detail shows only "Alice".
                    String detail = participant.detail != null && !participant.detail.isEmpty() ? " \u00B7 " + participant.detail : "";
                    ((LinphoneActivity) fragment.getActivity()).showMessage(0, participant.displayName + detail);
                }
                break;
            }
            default: {
                // Logout branch, reached for any kind without its own case. target must be the
                // LinphoneActivity and payload the confirmation dialog.
                LinphoneActivity activity = (LinphoneActivity) target;
                Dialog dialog = (Dialog) payload;
                String str = LinphoneActivity.TAG;
                // The confirmation dialog closes before any cleanup starts.
                dialog.dismiss();
                Socket sessionState = activity.sessionState;
                // The socket is only disconnected if it exists and reports itself connected.
                if (sessionState != null && sessionState.connected()) {
                    activity.sessionState.disconnect();
                    activity.sessionState.disconnect();
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // "logged_in" is written to the default preferences. A separate "loggedin" key is
                // cleared later in the activity's own preferences.
                editor.putBoolean("logged_in", false);
                editor.apply();
                CallHistoryFragment callHistoryFragment = CallHistoryFragment.instance;
                // Each table clear runs only if the fragment instance and its view model both
                // exist. The clear is queued on the shared executor, so it can finish after this
                // method returns.
                if (callHistoryFragment != null) {
                    CallHistoryViewModel viewModel = callHistoryFragment.viewModel;
                    if (viewModel != null) {
                        e_2 store = viewModel.callHistoryStore;
                        LinphoneActivity.executor.execute(new ClearTableTask(26, (CallHistoryDao) store.b));
                    }
                }
                if (VoicemailFragment.getInstance() != null) {
                    VoicemailViewModel voicemailViewModel = VoicemailFragment.getInstance().viewModel;
                    if (voicemailViewModel != null) {
                        e_2 voicemailStore = voicemailViewModel.store;
                        LinphoneActivity.executor.execute(new ClearTableTask(29, (ContactPresenter) voicemailStore.b));
                    }
                }
                ArrayList arrayList2 = CallListCache.entries;
                if (arrayList2 != null) {
                    arrayList2.clear();
                }
                // A missing login type reads as "", which matches neither "google" nor "office",
                // so no account sign-out runs.
                String stringSafe = SharedPreferencesUtility.getStringSafe(activity.preferences, "login_type", "");
                WorkManagerHelper companion = WorkManagerHelper.getInstance(activity);
                TokenRefreshRequest refreshRequest = new TokenRefreshRequest(companion, "TokenRefreshWorker", true);
                // The request named TokenRefreshWorker runs on WorkManagerHelper's task executor,
                // not on the UI thread.
                companion.taskExecutor.execute(refreshRequest);
                activity.preferences.edit().putBoolean("loggedin", false).apply();
                LinphoneActivity.executor.submit(new CacheClearTask(6, activity));
                if (stringSafe.equals("google")) {
                    // The sign-out client is built with the email scope. LogoutCallback with 1
                    // runs once signOut completes.
                    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                    builder.requestScopes(new Scope("email"));
                    builder.requestEmail();
                    GoogleSignInOptions options = builder.build();
                    GoogleSignIn.getClient(activity, options)
                            .signOut().addOnCompleteListener(new LogoutCallback(activity, 1));
                }
                if (stringSafe.equals("office")) {
                    // For Office logins, a single-account client is created from a resource
                    // configuration, and OfficeSignOutCallback receives the result.
                    PublicClientApplication.createSingleAccountPublicClientApplication(activity.getApplicationContext(),
                            2131886081, new OfficeSignOutCallback());
                }
                // The tokens are nulled in the encrypted preferences. If creating or editing those
                // preferences throws, the trace is printed and logout goes on.
                try {
                    SharedPreferences securePrefs = SharedPreferencesUtility.createEncryptedPreferences(activity);
                    SharedPreferences.Editor preferencesEditor = securePrefs.edit();
                    preferencesEditor.putString("accesstoken", null);
                    preferencesEditor.apply();
                    preferencesEditor = securePrefs.edit();
                    preferencesEditor.putString("refreshtoken", null);
                    preferencesEditor.apply();
                    editor = securePrefs.edit();
                    String str2 = activity.getString(2131952935);
                    preferencesEditor = editor;
                    preferencesEditor.putString(str2, null);
                    preferencesEditor.apply();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The stored username is cleared whichever sign-in type was used.
                activity.preferences.edit().putString("username", null).apply();
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                Task<Void> taskV;
                // Without a messaging instance, an already completed task with a null result is
                // used, so the same listener with 2 is attached on both paths.
                if (messaging == null) {
                    taskV = Tasks.forResult(null);
                } else {
                    taskV = messaging.deleteToken();
                }
                taskV.addOnCompleteListener(new LogoutCallback(activity, 2));
                Intent intent = new Intent();
                intent.setClass(activity, MyFirebaseMessagingService.class);
                // The messaging service is stopped after the token deletion has been started, not
                // after it has finished.
                activity.stopService(intent);
                UserSession userSession = UserSession.instance;
                Context applicationContext = activity.getApplicationContext();
                UserSession.logout(applicationContext);
                Dialog activeDialog = activity.activeDialog;
                // Each of the four dialogs is cancelled only if it is showing, and its field is
                // then set to null. A dialog that exists but is hidden keeps its reference.
                if (activeDialog != null && activeDialog.isShowing()) {
                    activity.activeDialog.cancel();
                    activity.activeDialog = null;
                }
                Dialog promptDialog = activity.promptDialog;
                if (promptDialog != null && promptDialog.isShowing()) {
                    activity.promptDialog.cancel();
                    activity.promptDialog = null;
                }
                Dialog noticeDialog = activity.noticeDialog;
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    activity.noticeDialog.cancel();
                    activity.noticeDialog = null;
                }
                Dialog pendingDialog = activity.pendingDialog;
                if (pendingDialog != null && pendingDialog.isShowing()) {
                    activity.pendingDialog.cancel();
                    activity.pendingDialog = null;
                }
                // The same string-resource key that was nulled in the encrypted store is removed
                // here from a named preferences file.
                SharedPreferences.Editor edit2 = activity.getSharedPreferences(activity.getString(2131952933), 0).edit();
                edit2.remove(activity.getString(2131952935));
                edit2.apply();
                LinphoneService.resetState();
                Core core = LinphoneManager.getCore();
                // This only runs when a core and a default account exist. The params are cloned,
                // registration is turned off on the clone, and the clone is set back on the
                // account.
                if (core != null && core.getDefaultAccount() != null) {
                    AppConfigManager.getInstance().getConfig().setBool("app", "first_launch", true);
                    AppState.firstLaunch = 1;
                    AccountParams cloned = core.getDefaultAccount().getParams().clone();
                    cloned.setRegisterEnabled(false);
                    Account defaultAccount = LinphoneManager.getCore().getDefaultAccount();
                    Objects.requireNonNull(defaultAccount);
                    defaultAccount.setParams(cloned);
                }
                // The first-launch flag is set here again, so it holds even when no core or
                // account existed above.
                AppConfigManager.getInstance().getConfig().setBool("app", "first_launch", true);
                AppState.firstLaunch = 1;
                (activity.handler = new Handler()).postDelayed(activity.delayedLogout = new DelayedLogout(1, activity), 600L);
                break;
            }
        }
    }
}
