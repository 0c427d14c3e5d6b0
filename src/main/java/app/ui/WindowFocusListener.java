package app.ui;

import android.view.ViewTreeObserver;

import org.linphone.LinphoneService;

/**
 * Window focus of a screen shown over the main one (kind tells which: 5 profile, 9 add contact,
 * ...): the SIP service is told whether the app's window has the focus.
 */
public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final int kind;

    public WindowFocusListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LinphoneService.setWindowFocused(hasFocus);
    }
}
