/*
 * Turns clicks on the call center screen into actions on the owning CallCenterFragment. A single
 * listener class serves all the buttons, and an integer code fixed at construction picks the
 * behaviour. onClick reads the code and runs one branch: code 0 returns to the call screen, code 1
 * opens call history, and every other code changes the agent status through the fragment's view
 * model and then closes the status sheet.
 */
package callcenter;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import app.listeners.LinphoneManager;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public final class CallCenterClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 to 9 takes the default branch, so code
     * 10 and any unexpected code both send agent status 5.
     */
    public final int action;
    /**
     * Fragment whose view model, views and host activity every branch works on.
     */
    public final CallCenterFragment owner;

    public CallCenterClickListener(CallCenterFragment owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        CallCenterFragment callCenterFragment = this.owner;
        switch (action) {
            case 0:
                // With no calls in the Linphone core there is no call screen to return to, so only
                // the button's visibility is recomputed; otherwise CallActivity is started from
                // the fragment.
                if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                    callCenterFragment.updateCallButton();
                    return;
                } else {
                    // requireActivity throws IllegalStateException if the fragment is detached
                    // when the click arrives.
                    Intent intent = new Intent(callCenterFragment.requireActivity(), CallActivity.class);
                    intent.addFlags(67108864);
                    callCenterFragment.startActivity(intent);
                    return;
                }
            case 1:
                // TabFragment.menu is static and null until a menu has been created, so it is
                // checked before the search item is collapsed. The history navigation that follows
                // needs the host activity to be a LinphoneActivity, or the cast throws.
                Menu menu = TabFragment.menu;
                if (menu != null) {
                    if (menu.findItem(R.id.menu_search_view) != null) {
                        TabFragment.menu.findItem(R.id.menu_search_view).collapseActionView();
                    }
                }
                ((LinphoneActivity) callCenterFragment.requireActivity()).getNavigator().navigate(R.id.history_fragment, null);
                return;
            // Codes 2 to 10 all run the same order: set the chip icon, send the agent status, then
            // close the bottom sheet. Only code 3 draws the online icon.
            case 2:
                callCenterFragment.updateStatusIcons(false);
                // Codes 2 to 5 pass an empty message while codes 6 and above pass null, so
                // setAgentStatus receives the two differently.
                callCenterFragment.viewModel.setAgentStatus(1, callCenterFragment.requireContext(), "");
                callCenterFragment.dismissSheet();
                return;
            case 3:
                callCenterFragment.updateStatusIcons(true);
                callCenterFragment.viewModel.setAgentStatus(0, callCenterFragment.requireContext(), "");
                callCenterFragment.dismissSheet();
                return;
            case 4:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(7, callCenterFragment.requireContext(), "");
                callCenterFragment.dismissSheet();
                return;
            case 5:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(9, callCenterFragment.requireContext(), "");
                callCenterFragment.dismissSheet();
                return;
            case 6:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(2, callCenterFragment.requireContext(), (String) null);
                callCenterFragment.dismissSheet();
                return;
            case 7:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(3, callCenterFragment.requireContext(), (String) null);
                callCenterFragment.dismissSheet();
                return;
            case 8:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(6, callCenterFragment.requireContext(), (String) null);
                callCenterFragment.dismissSheet();
                return;
            case 9:
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(4, callCenterFragment.requireContext(), (String) null);
                callCenterFragment.dismissSheet();
                return;
            default:
                // team_break_button is wired with code 10, which reaches setAgentStatus through
                // this branch.
                callCenterFragment.updateStatusIcons(false);
                callCenterFragment.viewModel.setAgentStatus(5, callCenterFragment.requireContext(), (String) null);
                callCenterFragment.dismissSheet();
                return;
        }
    }
}
