package app.widgets;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.calls.SsoEnrolmentFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.PasswordAuthFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

/**
 * "Done" on the last field of a login form submits it: 1 the SSO enrolment form, 2 the MFA
 * password, 3 the password sign-in of the login screen.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean submit = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        if (!submit) {
            return false;
        }
        switch (kind) {
            case 1:
                SsoEnrolmentFragment.submitLogin((SsoEnrolmentFragment) target);
                return true;
            case 2:
                PasswordAuthFragment.submitPassword((PasswordAuthFragment) target);
                return true;
            case 3: {
                LoginFragment fragment = (LoginFragment) target;
                if (fragment.shouldShowMlpDialog()) {
                    fragment.showMlpDialog();
                    return true;
                }
                // The typed username and password are saved as they are typed; the sign-in then
                // runs as a quick login once the licence lookup answers.
                fragment.saveLoginType();
                fragment.saveAndGetUsername();
                fragment.quickLoginEnabled = true;
                fragment.loginAlreadyAttempted = false;
                ((LoginActivity) fragment.getActivity()).skipAutoLogin = false;
                fragment.showLoadingState();
                fragment.loadBranding();
                return true;
            }
            default:
                return false;
        }
    }
}
