/*
 * Handles the two clickable views of SsoEnrolmentFragment by action code. Code 0 puts the
 * LoginActivity back on a login screen, and any other code submits the form through
 * SsoEnrolmentFragment.submitLogin.
 */
package app.calls;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

public final class LoginButtonClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final SsoEnrolmentFragment fragment;

    public LoginButtonClickListener(SsoEnrolmentFragment fragment, int case0) {
        this.action = case0;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (action) {
            case 0: {
                SsoEnrolmentFragment f = fragment;
                LoginActivity activity = (LoginActivity) f.getActivity();
                // Outside the subscriber flow a new LoginFragment is shown each time. In the
                // subscriber flow the activity's savedFragment instance is shown again.
                if (!f.isSubscriber) {
                    LoginFragment loginFragment = new LoginFragment();
                    activity.showFragment(loginFragment);
                } else {
                    activity.showFragment(activity.savedFragment);
                }
                break;
            }
            default: {
                SsoEnrolmentFragment.submitLogin(fragment);
                break;
            }
        }
    }
}
