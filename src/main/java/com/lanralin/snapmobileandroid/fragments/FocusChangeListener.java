package com.lanralin.snapmobileandroid.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

import org.linphone.LinphoneService;

/**
 * Window-focus listener of the full-screen dialogs (12 new chat, 13 meeting join preview). The
 * service is told whether the app window has focus, as with app.ui.WindowFocusListener.
 */
public final class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener, View.OnFocusChangeListener {
    public final int kind;

    public FocusChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        LinphoneService.setWindowFocused(hasFocus);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        LinphoneService.setWindowFocused(hasFocus);
    }
}
