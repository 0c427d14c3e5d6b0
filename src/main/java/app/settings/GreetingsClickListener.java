/*
 * Click handler that GreetingsFragment uses for two views, picking the action by index: 0 opens
 * AddGreetingFragment from the owner's activity, and any other value dismisses the owner.
 */
package app.settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class GreetingsClickListener implements View.OnClickListener {
    public final int index;
    public final GreetingsFragment owner;

    public GreetingsClickListener(final GreetingsFragment owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.index) {
            default: {
                this.owner.dismiss();
                break;
            }
            case 0: {
                final FragmentActivity activity = this.owner.activity;
                // With no host activity the click does nothing, since the fragment manager is
                // reached through the activity.
                if (activity != null) {
                    new AddGreetingFragment().show(activity.getSupportFragmentManager(), "add_greeting_fragment");
                }
                break;
            }
        }
    }
}
