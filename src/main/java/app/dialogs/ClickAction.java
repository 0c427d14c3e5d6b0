/*
 * Routes clicks of many unrelated buttons through one listener. The constructor fixes a numeric
 * kind and a target, and onClick casts the target to the type that kind expects and calls into it.
 * A target of the wrong type for its kind fails with ClassCastException at click time, and a kind
 * with no case throws IllegalStateException. Kind 16 also sends a request to the server, whose
 * outcome RequestLog only writes to the log.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.SearchView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsClickListener;
import com.lanralin.snapmobileandroid.utilities.CallEventLogger;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

import app.calllog.CallViewHolder;
import app.conference.ConferenceHelper;
import app.listeners.LinphoneManager;
import app.session.ContactCallEntry;
import app.session.UserSession;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorCallback;
import com.lanralin.snapmobileandroid.utilities.ResponseCallback;
import com.lanralin.snapmobileandroid.utilities.StringCallback;
import logging.Logger2;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import app.settings.AnsweringRuleInfoFragment;
import app.settings.EditUserProfileFragment;
import callcenter.CallCenterFragment;
import conference.ConferenceCall;
import conference.UserProfile;
import queue.adapters.QueueDetailsAdapter;

/**
 * One click listener for many small buttons, picked by kind; target is the screen (or holder) the
 * button belongs to.
 */
public final class ClickAction implements View.OnClickListener {
    /**
     * Chooses the case in onClick; one number can serve different targets, as kind 6 does.
     */
    public final int kind;
    /**
     * Its type must match what the case for kind expects.
     */
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4: {
                // Queue caller row: the action icon shows or hides the row's extra details.
                View extra = findInRow(view, R.id.extra_layout);
                if (extra != null) {
                    // Anything not VISIBLE, INVISIBLE included, becomes VISIBLE; a visible section
                    // becomes GONE so it takes no room.
                    extra.setVisibility(extra.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            }
            case 5: {
                // Agent status chip: open the status sheet.
                CallCenterFragment fragment = (CallCenterFragment) target;
                if (fragment.bottomSheet != null) {
                    fragment.bottomSheet.show();
                }
                break;
            }
            case 6: {
                // Kind 6 is told apart by the target's type: any target that is not a
                // FullscreenActivity is treated as an EditUserProfileFragment.
                if (target instanceof FullscreenActivity) {
                    // Show button: toggle the controls.
                    FullscreenActivity activity = (FullscreenActivity) target;
                    if (activity.controlsVisible) {
                        activity.hideControls();
                    } else {
                        // The pending hide is removed first so the controls do not disappear again
                        // right after being shown.
                        activity.handler.removeCallbacks(activity.hideRunnable);
                        activity.handler.post(activity.showRunnable);
                    }
                } else {
                    // Privacy link: open the privacy page in the browser.
                    EditUserProfileFragment fragment = (EditUserProfileFragment) target;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.privacy_link_url)));
                    fragment.startActivity(intent);
                }
                break;
            }
            case 7: {
                // Return-to-call button of the chat list.
                ChatAndSMSFragment fragment = (ChatAndSMSFragment) target;
                // With no call left on the core there is nothing to return to, so only the button
                // is refreshed.
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    fragment.updateCallFab();
                } else {
                    Intent intent = new Intent(fragment.requireActivity(), CallActivity.class);
                    // CLEAR_TOP reuses a call screen already in the task, closing what lies above
                    // it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    fragment.startActivity(intent);
                }
                break;
            }
            case 8: {
                // Today's meeting row, its join text: the meeting list's handler joins it.
                CallViewHolder holder = (CallViewHolder) target;
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is not
                // bound to a place; that value is passed on as it is.
                holder.adapter.host.onItemClicked(holder.getAdapterPosition());
                break;
            }
            case 10: {
                // Today's meeting row tapped: the meeting list's handler opens its details.
                CallViewHolder holder = (CallViewHolder) target;
                holder.adapter.host.onItemOpened(holder.getAdapterPosition());
                break;
            }
            case 9: {
                // Answering rule dialog: back closes it.
                ((AnsweringRuleInfoFragment) target).dismiss();
                break;
            }
            case 12: {
                // Chat list: start a new conversation in the recipient picker.
                ChatAndSMSFragment fragment = (ChatAndSMSFragment) target;
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.new_chat_fragment);
                break;
            }
            case 14: {
                // Add-contact toolbar back arrow.
                ((AddContactFragment) target).requireActivity().onBackPressed();
                break;
            }
            case 16: {
                // Favourite star of a contact.
                ContactDetailsFragment fragment = (ContactDetailsFragment) target;
                // A screen with no contact loaded ignores the click.
                if (fragment.contact == null) {
                    break;
                }
                // Example: a contact not yet favourite becomes favourite, is added to the shared
                // list once, gets the filled star and is sent with favorite=yes; a second click
                // reverses each step.
                fragment.contact.isFavorite = !fragment.contact.isFavorite;
                if (fragment.contact.isFavorite) {
                    if (!ContactCallEntry.favorites.contains(fragment.contact)) {
                        ContactCallEntry.favorites.add(fragment.contact);
                    }
                    fragment.fab.setImageResource(R.drawable.star_24);
                } else {
                    ContactCallEntry.favorites.remove(fragment.contact);
                    fragment.fab.setImageResource(R.drawable.star_gray_24);
                }
                // The local copy is updated whatever the request's outcome, which only reaches the
                // log.
                fragment.viewModel.update(fragment.contact);
                // Only server-side contacts are sent, and only while the fragment is attached,
                // since the request needs a context.
                if (fragment.contact instanceof ContactCallEntry && fragment.getContext() != null) {
                    // Stored with the server contact, which the next contact read brings back.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("object", "contact");
                    params.put("action", "update");
                    params.put("domain", UserSession.getDomain());
                    params.put("user", UserSession.getUser());
                    params.put("contact_id", fragment.contact.getId());
                    params.put("favorite", fragment.contact.isFavorite ? "yes" : "no");
                    // One RequestLog serves as the result, error and response callback of the
                    // request.
                    RequestLog log = new RequestLog("Favorite update");
                    VolleyUtility.sendRequest(fragment.getContext(), UserSession.instance.baseUrl, params, log, log, log);
                }
                break;
            }
            case 18: {
                // Contact search field of the forward picker: open it for typing.
                SearchView searchView = ((VoicemailDetailsClickListener) target).fragment.searchView;
                // Expands the search field and puts it in typing mode without the user tapping its
                // icon.
                searchView.setIconified(false);
                break;
            }
            case 19: {
                // Wraps another click listener.
                ((View.OnClickListener) target).onClick(view);
                break;
            }
            case 23: {
                // Meeting details: show the whole description.
                VideoMeetingDetailsFragment.expandDescription((VideoMeetingDetailsFragment) target);
                break;
            }
            default:
                // Any kind without a case ends up here, so a new kind needs its own case.
                throw new IllegalStateException("ClickAction kind " + kind);
        }
    }

    /** Looks up viewId in the list row that holds view (walking up the parents). */
    private static View findInRow(View view, int viewId) {
        // The search starts at the parent, not at the clicked view, and the nearest ancestor
        // holding the id wins.
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            View found = ((ViewGroup) parent).findViewById(viewId);
            if (found != null) {
                return found;
            }
            parent = parent.getParent();
        }
        // Reached when the walk passes the top of the view tree without a match.
        return null;
    }

    /** Logs the outcome of a request whose reply changes nothing on screen. */
    static final class RequestLog implements StringCallback, ErrorCallback, ResponseCallback {
        private final String what;

        RequestLog(String what) {
            this.what = what;
        }

        @Override
        public void onResult(int requestCode, Object extra, String response) {
            Logger2.log("ClickAction", what + " done: " + response);
        }

        @Override
        public void onError(VolleyError volleyError, int requestCode, Object extra) {
            Logger2.log("ClickAction", what + " failed: " + volleyError);
        }

        @Override
        public void onResponse(NetworkResponse networkResponse, int requestCode, Object extra) {
            // A missing response is logged with status -1.
            Logger2.log("ClickAction", what + " status " + (networkResponse != null ? networkResponse.statusCode : -1));
        }
    }
}
