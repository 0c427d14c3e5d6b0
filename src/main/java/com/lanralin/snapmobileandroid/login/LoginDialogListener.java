/*
 * Handles login dialog button clicks, the type choosing the action: dismissing, switching the
 * brand and reloading branding, sending logs, cancelling then running setup with false, or
 * recording acceptance then running setup with true.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

import logging.Logger2;

public final class LoginDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final LoginFragment fragment;

    public LoginDialogListener(LoginFragment loginFragment, int type) {
        this.type = type;
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
            case 1:
                // brandName is static, so the change holds for every LoginFragment; it is set
                // before loadBranding runs.
                LoginFragment.brandName = "DigitalPhone";
                this.fragment.loadBranding();
                if (dialogInterface != null) {
                    dialogInterface.cancel();
                    return;
                }
                return;
            case 2:
                Logger2.sendLogs(this.fragment.getActivity(), "Logs sent from login process");
                return;
            case 3:
                if (dialogInterface != null) {
                    dialogInterface.cancel();
                }
                LoginFragment.setupDigitalPhone(this.fragment, false);
                return;
            default:
                LoginFragment loginFragment = this.fragment;
                // Acceptance is stored under accepted_mlp_dialog before setup runs with true,
                // whereas type 3 runs setup with false and stores nothing.
                loginFragment.prefs.edit().putBoolean("accepted_mlp_dialog", true).apply();
                LoginFragment.setupDigitalPhone(loginFragment, true);
                return;
        }
    }
}
