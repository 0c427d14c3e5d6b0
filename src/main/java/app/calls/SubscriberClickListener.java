/*
 * Dispatches the three clicks of SubscriberChooserFragment by action code. Code 0 puts
 * LoginActivity on a new LoginFragment, 1 signs in as the subscriber at the fragment's
 * selectedIndex, and any other code restarts token login with the fragment's token and isGoogle
 * flag.
 */
package app.calls;

import android.view.View;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

import org.json.JSONObject;

public final class SubscriberClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final SubscriberChooserFragment fragment;

    public SubscriberClickListener(SubscriberChooserFragment fragment, int case0) {
        this.action = case0;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (action) {
            case 0: {
                SubscriberChooserFragment f = fragment;
                LoginActivity activity = (LoginActivity) f.getActivity();
                LoginFragment loginFragment = new LoginFragment();
                activity.showFragment(loginFragment);
                break;
            }
            case 1: {
                SubscriberChooserFragment f = fragment;
                // getSubscriber returns null on a bad index. The getString call below then throws
                // inside this try and is only printed, after the header has already been hidden
                // and the progress views shown.
                JSONObject subscriber = f.getSubscriber(f.selectedIndex);
                try {
                    LoginActivity activity = (LoginActivity) f.getActivity();
                    // The header is hidden and the avatar and progress bar are raised and shown
                    // before loginAsSubscriber is called, so the busy state is visible while it
                    // runs.
                    f.headerLayout.setVisibility(View.INVISIBLE);
                    f.avatarView.bringToFront();
                    f.progressBar.bringToFront();
                    f.avatarView.setVisibility(View.VISIBLE);
                    f.progressBar.setVisibility(View.VISIBLE);
                    // Only the subscriber_login field of the chosen entry is passed on.
                    String login = subscriber.getString("subscriber_login");
                    activity.loginAsSubscriber(login);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                SubscriberChooserFragment f = fragment;
                LoginActivity activity = (LoginActivity) f.getActivity();
                // The second argument is always true from this listener, and the token and flag
                // come from the fragment's arguments.
                activity.startTokenLogin(f.token, true, f.isGoogle);
                break;
            }
        }
    }
}
