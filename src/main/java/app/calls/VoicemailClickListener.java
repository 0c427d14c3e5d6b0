/*
 * Handles clicks for controls on the call history screen, choosing one of two actions by the type
 * fixed at construction. Type 0 collapses the search action view in the shared tab menu, if one
 * exists, and then navigates through the host activity's navigation controller. Any other type
 * opens the call screen when a call exists, and otherwise refreshes the call button.
 */
package app.calls;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

import app.listeners.LinphoneManager;

public final class VoicemailClickListener implements View.OnClickListener {
    public final int type;
    public final CallHistoryFragment fragment;

    public VoicemailClickListener(CallHistoryFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int tabIndex = CallHistoryFragment.currentTab;
        switch (type) {
            case 0: {
                Menu menu = TabFragment.menu;
                if (menu != null) {
                    MenuItem searchItem = menu.findItem(2131361884);
                    if (searchItem != null) {
                        searchItem.collapseActionView();
                    }
                }
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(2131362976, null);
                break;
            }
            default: {
                // With zero calls there is no call screen to return to, so the fragment
                // re-evaluates its call button instead of opening CallActivity.
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    fragment.updateCallFabVisibility();
                } else {
                    FragmentActivity activity = fragment.requireActivity();
                    Intent intent = new Intent(activity, CallActivity.class);
                    // CLEAR_TOP brings an existing CallActivity in the task to the front and
                    // finishes the activities above it, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    fragment.startActivity(intent);
                }
                break;
            }
        }
    }
}
