/*
 * Handles two clicks on a VoicemailFragment, chosen by the action code. Code 0 collapses the
 * voicemail search item in the static TabFragment menu and navigates to the dialer destination.
 * Any other code checks the manager's call count and either refreshes the fragment's call button
 * or starts CallActivity.
 */
package app.calls;

import android.content.Intent;

import app.listeners.LinphoneManager;

import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public final class HomeMenuClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final VoicemailFragment fragment;

    public HomeMenuClickListener(VoicemailFragment fragment, int case0) {
        this.action = case0;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (action) {
            case 0: {
                android.view.Menu menu = TabFragment.menu;
                // The search item is collapsed only when the static menu exists and contains it.
                // Navigation happens in either case.
                if (menu != null && menu.findItem(R.id.voicemail_action_search) != null) {
                    TabFragment.menu.findItem(R.id.voicemail_action_search).collapseActionView();
                }
                ((LinphoneActivity) fragment.requireActivity()).getNavigator().navigate(R.id.dialer_fragment, null);
                break;
            }
            default: {
                LinphoneManager manager = LinphoneManager.getInstance();
                // The branch depends on the call count from the manager's core. Zero only calls
                // updateCallButton, and one or more starts CallActivity with the flag bits added
                // below.
                if (manager.core.getCallsNb() == 0) {
                    fragment.updateCallButton();
                } else {
                    Intent intent = new Intent(fragment.requireActivity(), CallActivity.class);
                    intent.addFlags(67108864);
                    fragment.startActivity(intent);
                }
                break;
            }
        }
    }
}
